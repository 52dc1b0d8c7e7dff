/*
 * Shows the pending exit toast and clears MainActivity's static toast and task references. It then
 * sends the task to the background instead of finishing it.
 */
package info.oblatia.tetsutomodiaviewer;

class HideAndMoveToBackRunnable implements Runnable {

	final MainActivity activity;

	HideAndMoveToBackRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.exitToast.show();
		MainActivity.exitToast = null;
		MainActivity.moveToBackTask = null;
		this.activity.moveTaskToBack(true);
	}
}
