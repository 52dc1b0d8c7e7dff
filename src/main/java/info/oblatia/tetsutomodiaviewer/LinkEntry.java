package info.oblatia.tetsutomodiaviewer;

/**
 * One list row: the title to show, the key taken from the entry id, and the link href.
 */
public class LinkEntry {
	DownloadFragment owner;
	String title;
	String key;
	String link;
	public LinkEntry(DownloadFragment owner, String title, String key, String link) {
		this.owner = owner;
		this.title = title;
		this.key = key;
		this.link = link;
	}
}
