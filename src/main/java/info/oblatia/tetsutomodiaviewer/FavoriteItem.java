package info.oblatia.tetsutomodiaviewer;

public class FavoriteItem {
	final FavoriteFragment fragment;
	public String path;
	public String name;
	public String label;
	public String title;
	public String diaFile;

	/**
	 * Copies the entry's strings. Name, label, title and diaFile must all be non-null.
	 */
	public FavoriteItem(FavoriteFragment fragment, FavoriteEntry entry, String path) {
		this.fragment = fragment;
		this.path = path;
		this.name = new String(entry.getName());
		this.label = new String(entry.getLabel());
		this.title  = new String(entry.getTitle());
		this.diaFile = new String(entry.getSettings().diaFile);
	}
}
