package info.oblatia.tetsutomodiaviewer;

public interface FavoriteListener {
	/**
	 * Receives the FavoriteItem of the tapped row.
	 */
	void onFavoriteSelected(FavoriteItem item);
}
