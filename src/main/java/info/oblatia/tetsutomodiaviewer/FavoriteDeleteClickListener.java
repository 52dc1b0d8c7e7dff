/*
 * Opens a FavoriteDeleteDialog for the tapped row's item.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class FavoriteDeleteClickListener implements View.OnClickListener {
	final FavoriteAdapter adapter;
	FavoriteDeleteClickListener(FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		// The tag is the FavoriteItem set in FavoriteAdapter.getView.
		FavoriteItem item = (FavoriteItem)v.getTag();

		// The dialog is kept on the fragment and shown through the fragment's child fragment
		// manager.
		adapter.fragment.deleteDialog = FavoriteDeleteDialog.newInstance(
				adapter.fragment, item.label, item.name);
		adapter.fragment.deleteDialog.show(
				adapter.fragment.getChildFragmentManager(), "Delete");
	}
}
