package info.oblatia.tetsutomodiaviewer;

public interface FavoriteListener {
	/**
	 * Receives the FileItem of the tapped row.
	 */
	void onFavoriteSelected(FileItem item);
}
