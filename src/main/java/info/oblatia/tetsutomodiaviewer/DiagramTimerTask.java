/*
 * Timer task that posts a TimerTickRunnable onto the diagram view's UI thread on each tick.
 */
package info.oblatia.tetsutomodiaviewer;

import java.util.TimerTask;

class DiagramTimerTask extends TimerTask {
	final DiagramView diagramView;
	
	DiagramTimerTask(DiagramView v) {
		diagramView = v;
	}
	
	@Override
	public void run() {
		diagramView.post(new TimerTickRunnable(this));
	}
}
