/*
 * Caches a row's four views so FavoriteAdapter.getView can rebind a recycled row without calling
 * findViewById again.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.ImageView;
import android.widget.TextView;

class FavoriteViewHolder {
	final FavoriteAdapter adapter;
	public ImageView iconView;
	public TextView nameView;
	public TextView routeView;
	public ListItemImageButton deleteButton;
	FavoriteViewHolder(FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
}
