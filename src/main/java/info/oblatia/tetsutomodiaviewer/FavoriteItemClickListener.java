package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the tapped row's FavoriteItem. Nothing happens when no listener is set.
 */
class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
	final FavoriteFragment fragment;
	FavoriteItemClickListener(FavoriteFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ( fragment.listener != null ) {
			FavoriteItem item = (FavoriteItem)parent.getItemAtPosition(position);
			fragment.listener.onFavoriteSelected(item);
		}
	}
}
