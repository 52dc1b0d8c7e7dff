/*
 * Runs on the UI thread for each tick. Only while the view still holds its timer, it either
 * scrolls to now (autoUpdate) or just advances the shown time; errors are logged.
 */
package info.oblatia.tetsutomodiaviewer;

class TimerTickRunnable implements Runnable {
	final DiagramTimerTask task;
	
	TimerTickRunnable(DiagramTimerTask t) {
		task = t;
	}
	
	@Override
	public void run() {
		try {
			if (task.diagramView.autoUpdateTimer != null) {
				if (task.diagramView.autoUpdate) {
					task.diagramView.scrollToNow();
				} else {
					task.diagramView.tickCurrentTime();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
