/*
 * Runs one fling frame: it advances the view's Scroller, copies the position into scrollX/scrollY
 * and redraws. While the scroll runs and flinging stays true it reposts itself every 50 ms, and it
 * clears flinging once the Scroller finishes.
 */
package info.oblatia.tetsutomodiaviewer;

class ScrollAnimator implements Runnable {
	final DiagramView diagramView;
	
	ScrollAnimator(DiagramView view) {
		this.diagramView = view;
	}
	
	@Override
	public void run() {
		if (diagramView.scroller != null) {
			diagramView.scroller.computeScrollOffset();
			diagramView.scrollX = diagramView.scroller.getCurrX();
			diagramView.scrollY = diagramView.scroller.getCurrY();
			diagramView.invalidate();
			if (! diagramView.scroller.isFinished() && diagramView.flinging) {
				diagramView.uiHandler.postDelayed(this, 50);
			}
			if (diagramView.scroller.isFinished()) {
				diagramView.flinging = false;
			}
			diagramView.awakenScrollBars();
		}
	}
	
}
