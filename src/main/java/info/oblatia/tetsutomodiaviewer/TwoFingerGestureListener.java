/*
 * Callbacks from TwoFingerGestureDetector; the begin and update callbacks return whether the
 * listener accepts.
 */
package info.oblatia.tetsutomodiaviewer;

public interface TwoFingerGestureListener {
	public boolean onGestureBegin(TwoFingerGestureDetector detector);

	public boolean onGestureUpdate(TwoFingerGestureDetector detector);

	public void onGestureEnd(TwoFingerGestureDetector detector);
}
