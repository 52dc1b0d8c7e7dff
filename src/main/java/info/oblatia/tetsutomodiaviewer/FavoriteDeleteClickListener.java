package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class FavoriteDeleteClickListener implements View.OnClickListener {
	final FavoriteAdapter adapter;
	FavoriteDeleteClickListener(FavoriteAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		// The tag is the FileItem set in FavoriteAdapter.getView.
		FileItem item = (FileItem)v.getTag();

		adapter.fragment.deleteDialog = FavoriteDeleteDialog.newInstance(
				adapter.fragment, item.family, item.name);
		adapter.fragment.deleteDialog.show(
				adapter.fragment.getChildFragmentManager(), "Delete");
	}
}
