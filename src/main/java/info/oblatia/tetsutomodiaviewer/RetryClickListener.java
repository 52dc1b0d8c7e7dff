/*
 * Restarts the feed fetch when the empty-list view is tapped, but only when no task is active; it
 * sets execState to 1 and runs a new DownloadTask for the same fragment.
 */
package info.oblatia.tetsutomodiaviewer;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	DownloadTask task;
	RetryClickListener(DownloadTask task) {
		this.task = task;
	}
	public void onClick(View v) {
		if(DownloadFragment.activeTask == null) {
			task.owner.execState = 1;
			DownloadFragment.activeTask = new DownloadTask(task.owner, task.owner.getActivity());
			DownloadFragment.activeTask.execute(new String[]{"Param1"});
		}
	}
}
