/*
 * Follows two pointers of a multi-touch stream, a primary and a secondary, and reports a
 * two-finger gesture's begin, updates and end to a TwoFingerGestureListener. onTouchEvent is the
 * single entry point: ACTION_DOWN resets state and records the primary, and a second finger starts
 * the gesture unless a finger lies within edgeSlop of a screen edge, in which case it stays
 * pending until a move finds two usable pointers. While in progress, spans come from the baseline
 * initialEvent, and stretch and focus come from the latest event. Fingers that are added or lifted
 * swap in replacement pointers, ending and restarting the gesture. Once invalid, events are
 * ignored until the next ACTION_DOWN.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TwoFingerGestureDetector {

	private final TwoFingerGestureListener listener;

	/**
	 * Set from onGestureBegin's return, so it is true only when the listener accepted the gesture.
	 */
	private boolean inProgress;

	/**
	 * Owned baseline copy that span and pressure ratio compare against; it is replaced after each
	 * accepted update and recycled on reset.
	 */
	private MotionEvent initialEvent;
	/**
	 * Owned copy of the latest event, recycled before each replacement and on reset.
	 */
	private MotionEvent prevEvent;

	private int primaryPointerId;
	private int secondaryPointerId;
	/**
	 * Picks which old pointer stays primary when a new finger joins a running gesture: the old
	 * primary if true, otherwise the old secondary.
	 */
	private boolean primaryChanged;

	/**
	 * Set when a tracked pointer is missing; onTouchEvent then returns false until the next
	 * ACTION_DOWN.
	 */
	private boolean invalid;
	/**
	 * Two fingers are down but at least one is in the edge band, so each move checks again before
	 * beginning.
	 */
	private boolean pending;

	private float pressure;
	private float prevPressure;

	private float focusX;
	private float focusY;

	private float spanX;
	private float spanY;

	private float stretchX;
	private float stretchY;

	private long eventTimeDelta;

	private final Context context;
	private final float edgeSlop;

	/**
	 * Upper edge bounds, screen size minus edgeSlop, set at each second-finger POINTER_DOWN
	 * outside a gesture; e.g. width 1080 and slop 24 give 1056.
	 */
	private float maxX;
	private float maxY;

	private float lastAngle;
	private float lastSpanDelta;
	private float lastStretchDelta;

	public TwoFingerGestureDetector(Context context,
			TwoFingerGestureListener listener) {
		final ViewConfiguration viewConfiguration = ViewConfiguration
				.get(context);

		this.context = context;
		this.listener = listener;
		this.edgeSlop = viewConfiguration.getScaledEdgeSlop();
	}

	/**
	 * MotionEvent gives raw screen coordinates only for pointer 0, so another pointer adds its
	 * view x to the offset rawX - x; e.g. rawX 300, x 100 and pointer x 250 give 450. A negative
	 * index gives Float.MIN_VALUE, which is below any positive edgeSlop and so counts as out.
	 */
	private static float getPointerRawX(MotionEvent event, int index) {
		if (index < 0)
			return Float.MIN_VALUE;
		if (index == 0)
			return event.getRawX();
		return event.getRawX() - event.getX() + event.getX(index);
	}

	/**
	 * Skips the pointer with id excludedId and the one at excludedIndex. Returns the first other
	 * index lying inside the edge bounds, or -1 if there is none.
	 */
	private int findOtherPointer(MotionEvent event, int excludedId, int excludedIndex) {
		int count = event.getPointerCount();
		// An id not in the event gives -1, which no loop index equals, so -1 excludes nothing.
		int excludedIdIndex = event.findPointerIndex(excludedId);

		float slop = edgeSlop;
		float maxX = this.maxX;
		float maxY = this.maxY;

		for (int i = 0; i < count; i++) {
			if (i != excludedIndex && i != excludedIdIndex) {
				float x = getPointerRawX(event, i);
				float y = getPointerRawY(event, i);

				// Bounds are inclusive and use maxX and maxY from the last out-of-gesture
				// POINTER_DOWN.
				if (x >= slop && y >= slop && x <= maxX && y <= maxY)
					return i;
			}
		}

		return -1;
	}

	/**
	 * Same offset method as getPointerRawX, on the y axis.
	 */
	private static float getPointerRawY(MotionEvent event, int index) {
		if (index < 0)
			return Float.MIN_VALUE;
		if (index == 0)
			return event.getRawY();
		return event.getRawY() - event.getY() + event.getY(index);
	}

	/**
	 * Besides storing a copy of event, this recomputes every metric from initialEvent (e1) and
	 * event (e2). Span is the vector from primary to secondary in e1, stretch is the same vector
	 * in e2, and focus is its midpoint in e2. E.g. primary (100,200) and secondary (300,260) give
	 * stretch (200,60) and focus (200,230).
	 */
	private void updatePreviousEvent(MotionEvent event) {
		if (prevEvent != null)
			prevEvent.recycle();

		// A copy is kept because the event passed in may be reused after dispatch.
		prevEvent = MotionEvent.obtain(event);

		lastAngle = -1;
		lastSpanDelta = -1;
		lastStretchDelta = -1;

		final MotionEvent e1 = initialEvent;
		final MotionEvent e2 = event;

		int f1 = e1.findPointerIndex(primaryPointerId);
		int s1 = e1.findPointerIndex(secondaryPointerId);
		int f2 = e2.findPointerIndex(primaryPointerId);
		int s2 = e2.findPointerIndex(secondaryPointerId);

		// If either tracked pointer is missing from either event, the detector goes invalid and
		// ends a running gesture, and the metrics keep their old values.
		if (f1 < 0 || s1 < 0 || f2 < 0 || s2 < 0) {
			invalid = true;

			if (inProgress)
				listener.onGestureEnd(this);

			return;
		}

		float px1 = e1.getX(f1);
		float py1 = e1.getY(f1);
		float px2 = e1.getX(s1);
		float py2 = e1.getY(s1);

		float l1x = e2.getX(f2);
		float l1y = e2.getY(f2);
		float l2x = e2.getX(s2);
		float l2y = e2.getY(s2);

		float lsx = l2x - l1x;
		float lsy = l2y - l1y;

		spanX = px2 - px1;
		spanY = py2 - py1;

		stretchX = lsx;
		stretchY = lsy;

		focusX = l1x + lsx * 0.5f;
		focusY = l1y + lsy * 0.5f;

		eventTimeDelta = e2.getEventTime() - e1.getEventTime();

		pressure = e2.getPressure(f2) + e2.getPressure(s2);
		prevPressure = e1.getPressure(f1) + e1.getPressure(s1);
	}

	/**
	 * Clears both owned events, the pointer ids and the flags; primaryChanged, focus and the
	 * metrics keep their values, and callers often set pointers again right after.
	 */
	private void resetState() {
		if (initialEvent != null) {
			initialEvent.recycle();
			initialEvent = null;
		}

		if (prevEvent != null) {
			prevEvent.recycle();
			prevEvent = null;
		}

		pending = false;
		inProgress = false;

		primaryPointerId = -1;
		secondaryPointerId = -1;

		invalid = false;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		int action = event.getActionMasked();

		// A new touch sequence clears even the invalid state, so ACTION_DOWN is the only way out
		// of it.
		if (action == MotionEvent.ACTION_DOWN)
			resetState();

		if (invalid)
			return false;

		if (inProgress) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				updatePreviousEvent(event);

				// An update is offered only while combined pressure stays above 0.67 of the
				// baseline's: 0.8 against 1.0 passes and 0.6 fails. Only an accepted update
				// rebases, so later moves measure from the last accepted event.
				if ((pressure / prevPressure > 0.67f) && listener.onGestureUpdate(this)) {
					initialEvent.recycle();
					initialEvent = MotionEvent.obtain(event);
					break;
				}
				break;

			// An extra finger ends the gesture and restarts it, with the new finger as secondary.
			case MotionEvent.ACTION_POINTER_DOWN: {
				listener.onGestureEnd(this);
				
				int oldPrimary = primaryPointerId;
				int oldSecondary = secondaryPointerId;

				resetState();

				initialEvent = MotionEvent.obtain(event);
				primaryPointerId = (primaryChanged) ? oldPrimary
						: oldSecondary;
				secondaryPointerId = event.getPointerId(event.getActionIndex());
				primaryChanged = false;
				
				int primaryIndex = event.findPointerIndex(primaryPointerId);

				// If that pointer is gone or is the new finger, the first other in-bounds pointer
				// becomes primary.
				if (primaryIndex < 0 || primaryPointerId == secondaryPointerId) {
					primaryPointerId = event
							.getPointerId(findOtherPointer(
									event,
									(primaryPointerId == secondaryPointerId) ? -1
											: secondaryPointerId,
									primaryIndex));
				}

				updatePreviousEvent(event);
				this.inProgress = listener.onGestureBegin(this);
				break;
			}
			
			// Resets without calling onGestureEnd, unlike ACTION_CANCEL below.
			case MotionEvent.ACTION_UP:
				resetState();
				break;

			case MotionEvent.ACTION_CANCEL:
				listener.onGestureEnd(this);
				resetState();
				break;

			case MotionEvent.ACTION_POINTER_UP: {
				int pointerCount = event.getPointerCount();
				int upIndex = event.getActionIndex();
				int upId = event.getPointerId(upIndex);
				boolean common = true;

				// With more than two fingers down, a lifted tracked finger is replaced by another
				// in-bounds finger and the gesture restarts.
				if (pointerCount > 2) {
					if (upId == primaryPointerId) {
						int otherIndex = findOtherPointer(event, secondaryPointerId, upIndex);
						if (otherIndex >= 0) {
							listener.onGestureEnd(this);
							primaryPointerId = event.getPointerId(otherIndex);
							primaryChanged = true;

							initialEvent = MotionEvent.obtain(event);
							updatePreviousEvent(event);
							this.inProgress = listener.onGestureBegin(this);
							common = false;
						}
					} else if (upId == secondaryPointerId) {
						int otherIndex = findOtherPointer(event, primaryPointerId, upIndex);
						if (otherIndex >= 0) {
							listener.onGestureEnd(this);
							secondaryPointerId = event.getPointerId(otherIndex);
							primaryChanged = false;
							
							initialEvent = MotionEvent.obtain(event);
							updatePreviousEvent(event);
							this.inProgress = listener.onGestureBegin(this);
							common = false;
						}
					} else {
						// A lifted untracked finger leaves the pointer pair as it is.
						common = false;
					}
					
					// Every lift with more than two fingers down rebases on this event.
					initialEvent.recycle();
					initialEvent = MotionEvent.obtain(event);
					updatePreviousEvent(event);
				}
				
				// Reached with two fingers down, or with more when no in-bounds replacement was
				// found.
				if (common) { 
					updatePreviousEvent(event);
					
					// Focus moves to the finger that stays, before onGestureEnd, so the listener
					// can read it there.
					int pointer = (upId == primaryPointerId)
						? secondaryPointerId
						: primaryPointerId;
					int pointerIndex = event.findPointerIndex(pointer);
					focusX = event.getX(pointerIndex);
					focusY = event.getY(pointerIndex);

					listener.onGestureEnd(this);
					resetState();

					// After the reset the finger that stays is kept as primary, ready to pair with
					// a new second finger.
					primaryPointerId = pointer;
					primaryChanged = true;
				}
				break;
			}
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The first finger becomes the primary candidate.
				primaryPointerId = event.getPointerId(0);
				primaryChanged = true;
				break;

			case MotionEvent.ACTION_POINTER_DOWN: {
				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				// The edge bounds are recomputed from the current display size each time a second
				// finger lands.
				maxX = metrics.widthPixels - edgeSlop;
				maxY = metrics.heightPixels - edgeSlop;

				if (initialEvent != null)
					initialEvent.recycle();

				initialEvent = MotionEvent.obtain(event);
				eventTimeDelta = 0L;

				int secondary = event.getActionIndex();
				int primary = event.findPointerIndex(primaryPointerId);

				secondaryPointerId = event.getPointerId(secondary);

				// If the recorded primary is gone or is the new finger, the first other in-bounds
				// pointer is used.
				if (primary < 0 || primary == secondary) {
					primary = findOtherPointer(event,
							(primary == secondary) ? -1
									: secondaryPointerId, primary);

					primaryPointerId = event.getPointerId(primary);
				}

				primaryChanged = false;
				updatePreviousEvent(event);

				float slop = edgeSlop;
				float maxX = this.maxX;
				float maxY = this.maxY;

				float pX = getPointerRawX(event, primary);
				float pY = getPointerRawY(event, primary);
				float sX = getPointerRawX(event, secondary);
				float sY = getPointerRawY(event, secondary);

				boolean primaryOut = (pX < slop) || (pY < slop)
						|| (pX > maxX) || (pY > maxY);
				boolean secondaryOut = (sX < slop) || (sY < slop)
						|| (sX > maxX) || (sY > maxY);

				// If either finger is in the edge band the gesture waits as pending, with focus on
				// the finger inside, or at (-1,-1) when neither is inside.
				if (primaryOut && secondaryOut) {
					focusX = -1;
					focusY = -1;
					pending = true;
					break;
				}

				if (primaryOut) {
					focusX = event.getX(secondary);
					focusY = event.getY(secondary);
					pending = true;
					break;
				}

				if (secondaryOut) {
					focusX = event.getX(primary);
					focusY = event.getY(primary);
					pending = true;
					break;
				}

				pending = false;
				// Both fingers are inside, so the gesture begins at once.
				this.inProgress = listener.onGestureBegin(this);

				break;
			}

			case MotionEvent.ACTION_UP:
				resetState();
				break;

			case MotionEvent.ACTION_POINTER_UP: {
				// Only a pending pair is updated here; with no pair recorded, a lifted finger
				// changes nothing.
				if (pending) {
					int numPtr = event.getPointerCount();
					int up = event.getActionIndex();
					int upId = event.getPointerId(up);
					boolean common = true;

					if (numPtr > 2) {
						if (upId == primaryPointerId) {
							int newPtrIndex = findOtherPointer(event,
									secondaryPointerId, up);

							if (newPtrIndex >= 0) {
								primaryPointerId = event
										.getPointerId(newPtrIndex);
							}
						} else if (upId == secondaryPointerId) {
							int newPtrIndex = findOtherPointer(event,
									primaryPointerId, up);

							if (newPtrIndex >= 0) {
								secondaryPointerId = event
										.getPointerId(newPtrIndex);
							}
						}
						// Leaves the switch with pending unchanged after any replacement.
						break;
					}

					// With two fingers down, the finger that stays becomes the sole primary and
					// secondary is cleared to -1, while pending stays set.
					if (common) {
						int ptrId = (upId == primaryPointerId) ? secondaryPointerId
								: primaryPointerId;
						int ptrIndex = event.findPointerIndex(ptrId);

						// The finger that stays is missing from the event, so the detector goes
						// invalid.
						if (ptrIndex < 0) {
							invalid = true;

							if (inProgress)
								listener.onGestureEnd(this);

							return false;
						}

						primaryPointerId = event.getPointerId(ptrIndex);
						primaryChanged = true;
						secondaryPointerId = -1;
						focusX = event.getX(ptrIndex);
						focusY = event.getY(ptrIndex);
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Each move checks both tracked fingers against the edge bounds again and replaces
				// an outside one with another in-bounds finger if there is one. Once both are
				// inside, pending clears and the gesture begins.
				if (pending) {
					float slop = edgeSlop;
					float maxX = this.maxX;
					float maxY = this.maxY;

					int priPtrIdx = event.findPointerIndex(primaryPointerId);
					int secPtrIdx = event.findPointerIndex(secondaryPointerId);

					float pX = getPointerRawX(event, priPtrIdx);
					float pY = getPointerRawY(event, priPtrIdx);
					float sX = getPointerRawX(event, secPtrIdx);
					float sY = getPointerRawY(event, secPtrIdx);

					boolean primaryOut = (pX < slop) || (pY < slop)
							|| (pX > maxX) || (pY > maxY);
					boolean secondaryOut = (sX < slop) || (sY < slop)
							|| (sX > maxX) || (sY > maxY);

					if (primaryOut) {
						int newPriPtrIdx = findOtherPointer(event, secondaryPointerId,
								priPtrIdx);
						if (newPriPtrIdx >= 0) {
							priPtrIdx = newPriPtrIdx;
							primaryOut = false;
							primaryPointerId = event.getPointerId(newPriPtrIdx);
							pX = getPointerRawX(event, newPriPtrIdx);
							pY = getPointerRawY(event, newPriPtrIdx);
						}
					}

					if (secondaryOut) {
						int newSecPtrIdx = findOtherPointer(event, primaryPointerId,
								secPtrIdx);
						if (newSecPtrIdx >= 0) {
							secPtrIdx = newSecPtrIdx;
							secondaryOut = false;
							secondaryPointerId = event
									.getPointerId(newSecPtrIdx);
							sX = getPointerRawX(event, newSecPtrIdx);
							sY = getPointerRawY(event, newSecPtrIdx);
						}
					}
					
					// Focus follows the finger that is inside, or is (-1,-1) while neither is.
					if (primaryOut && secondaryOut) {
						focusX = -1;
						focusY = -1;
						break;
					}

					if (primaryOut) {
						focusX = event.getX(secPtrIdx);
						focusY = event.getY(secPtrIdx);
						break;
					}

					if (secondaryOut) {
						focusX = event.getX(priPtrIdx);
						focusY = event.getY(priPtrIdx);
						break;
					}

					pending = false;
					this.inProgress = listener.onGestureBegin(this);
				}
				break;
			}
			}
		}

		// False is returned only for the invalid cases; every other event reports true.
		return handled;
	}

	/**
	 * In view coordinates: the midpoint of the pair in a gesture, otherwise a single usable
	 * finger, or -1 when none is.
	 */
	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	/**
	 * Stretch is secondary minus primary in the latest event.
	 */
	public float getStretchX() {
		return stretchX;
	}

	public float getStretchY() {
		return stretchY;
	}

	/**
	 * Span is secondary minus primary in the baseline event.
	 */
	public float getSpanX() {
		return spanX;
	}

	public float getSpanY() {
		return spanY;
	}
}
