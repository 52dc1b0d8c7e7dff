/*
 * Closes the hosting activity when a DirectoryFragment's empty-view button is tapped; that button
 * appears after a failed folder load.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
	final DirectoryFragment fragment;
	EmptyViewClickListener(DirectoryFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		fragment.getActivity().finish();
	}
}
