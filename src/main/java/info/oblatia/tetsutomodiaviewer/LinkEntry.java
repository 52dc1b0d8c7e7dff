package info.oblatia.tetsutomodiaviewer;

/**
 * One list row: the title to show, the file size taken from the entry id, and the link href.
 */
public class LinkEntry {
	DownloadFragment owner;
	String title;
	String size;
	String link;
	public LinkEntry(DownloadFragment owner, String title, String size, String link) {
		this.owner = owner;
		this.title = title;
		this.size = size;
		this.link = link;
	}
}
