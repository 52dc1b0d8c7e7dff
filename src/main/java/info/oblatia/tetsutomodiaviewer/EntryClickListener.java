/*
 * Passes the ListEntry at the tapped position to the DirectoryFragment's listener, and ignores
 * taps while no listener is set.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

class EntryClickListener implements AdapterView.OnItemClickListener {
	final DirectoryFragment fragment;
	EntryClickListener(DirectoryFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(fragment.listener != null) {
			ListEntry listEntry = (ListEntry) parent.getItemAtPosition(position);
			fragment.listener.onFileSelected(listEntry);
		}
	}
}
