/*
 * Connects the diagram page's seek bar to the diagram view. Progress becomes the scroll position
 * on every change and again when the drag ends, and the quick menu's auto-hide is cancelled while
 * dragging and rescheduled on release. Views are looked up through the fragment's root view on
 * each call, so any exception, such as one thrown after teardown, is only logged.
 */
package info.oblatia.tetsutomodiaviewer;

import android.widget.SeekBar;

class DiagramSeekListener implements SeekBar.OnSeekBarChangeListener {
	final DiagramFragment fragment;
	
	DiagramSeekListener(DiagramFragment f) {
		fragment = f;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			BaseTimeTableView timetable = (BaseTimeTableView)fragment.getView().findViewById(R.id.diagram_view);
			timetable.setScrollPosition(progress);
			timetable.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		try {
			QuickMenuView quickMenu = (QuickMenuView)fragment.getView().findViewById(R.id.quickmenu);
            quickMenu.cancelHide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			BaseTimeTableView timetable = (BaseTimeTableView)fragment.getView().findViewById(R.id.diagram_view);
			timetable.setScrollPosition(seekBar.getProgress());
			timetable.invalidate();
			QuickMenuView quickMenu = (QuickMenuView)fragment.getView().findViewById(R.id.quickmenu);
            quickMenu.scheduleHide();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
