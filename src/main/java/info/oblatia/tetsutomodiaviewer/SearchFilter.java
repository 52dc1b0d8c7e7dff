package info.oblatia.tetsutomodiaviewer;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the results entries whose train code starts with the typed text, ignoring case.
 */
class SearchFilter extends Filter {

	final SearchAdapter adapter;

	SearchFilter(SearchAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		// Both sides are lowercased in Locale.ENGLISH, so "ab" matches code "AB12".
		String prefixString = prefix.toString().toLowerCase(Locale.ENGLISH);
		FilterResults results = new FilterResults();

		// Empty text passes the dialog's results list itself, not a copy.
		if (prefixString == null || prefixString.length() <= 0) {
			synchronized (this) {
				results.values = adapter.dialog.results;
				results.count = adapter.dialog.results.size();
			}
		} else {
			ArrayList<SearchItem> filteredItems = new ArrayList<SearchItem>();
			int count = adapter.dialog.results.size();

			for (int i = 0; i < count; i++) {
				SearchItem item = (SearchItem) adapter.dialog.results.get(i);

				if (item.getName().toLowerCase(Locale.ENGLISH).startsWith(prefixString)) {
					filteredItems.add(item);
				}
			}
			results.count = filteredItems.size();
			results.values = filteredItems;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		ArrayList<SearchItem> filteredItems = (ArrayList) results.values;

		adapter.notifyDataSetChanged();
		// The adapter is cleared and refilled entry by entry, so it holds its own list apart from
		// results.
		adapter.clear();

		int count = filteredItems.size();
		for (int i = 0; i < count; i++) {
			adapter.add(filteredItems.get(i));
		}
		adapter.notifyDataSetChanged();
	}

}
