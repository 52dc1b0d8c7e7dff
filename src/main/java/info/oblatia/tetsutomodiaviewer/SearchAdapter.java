package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

/**
 * Adapter over SearchItem entries. SearchFilter.publishResults replaces all of its contents at
 * once.
 */
public class SearchAdapter extends ArrayAdapter {

	final SearchDialog dialog;


	/** Filter */
	SearchFilter filter;

	private final LayoutInflater inflater;

	/*
	 * コンストラクタ
	 */
	public SearchAdapter(SearchDialog dialog, Context context) {
		super(context, R.layout.search_result_list_item);
		this.dialog = dialog;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public Filter getFilter() {
		// One filter per adapter, created on first request.
		if (filter == null) {
			filter = new SearchFilter(this);
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SearchItemViewHolder holder;
		try {
			final SearchItem item = (SearchItem) getItem(position);
			// A recycled row reuses the holder stored in its tag.
			if (convertView == null) {
				holder = new SearchItemViewHolder(this);
				view = inflater.inflate(R.layout.search_result_list_item, null);

				holder.text = ((TextView) view.findViewById(R.id.text1));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SearchItemViewHolder) view.getTag();
			}

			// The row text needs dialog.route, which is null after the dialog's onDestroy.
			holder.text.setText(item.format(dialog.route));

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the row falls back to ArrayAdapter's own view.
			view = super.getView(position, convertView, parent);
		}
		return view;
	}
}
