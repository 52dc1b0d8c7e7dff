/*
 * Holds one parsed feed entry that parseFeed fills field by field; a field stays null when its
 * element is missing.
 */
package info.oblatia.tetsutomodiaviewer;

class FeedEntry {
	DownloadFragment owner;
	String fullId;
	String entryKey;
	String title;
	String link;
	String content;
	FeedEntry(DownloadFragment owner) {
		this.owner = owner;
	}
}
