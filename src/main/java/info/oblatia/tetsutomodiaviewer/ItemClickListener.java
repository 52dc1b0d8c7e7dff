/*
 * Forwards a tap on a list row to the fragment's LinkClickCallback as the tapped LinkEntry, and
 * does nothing while no listener is set.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	DownloadFragment owner;
	ItemClickListener(DownloadFragment owner) {
		this.owner = owner;
	}
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		if(this.owner.listener != null) {
			LinkEntry item = (LinkEntry)parent.getItemAtPosition(position);

			owner.listener.onFileSelected(item);
		}
	}
}
