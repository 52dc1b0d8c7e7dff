/*
 * Hosts the diagram page. It inflates a DiagramView, a TrainInfoView, a quick menu and a seek bar,
 * wires them to the inherited timetable and routes their callbacks back out through this fragment.
 * Selections or clears that arrive while no view exists are parked in
 * currentEntry/currentStopIndex or needsRefresh and applied later in onStart or onStateRestored.
 * onResume and onPause forward attach and detach to the diagram view, and onDestroyView releases
 * the views and nulls the fields, which is why most callbacks test diagramView first.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class DiagramFragment extends TimetablePageFragment implements TimetableListener, TimeTableEventListener  {
	
	public static DiagramFragment newInstance() {
		return new DiagramFragment();
	}

	DiagramView diagramView;
	TrainInfoView trainInfoView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.diagram_fragment, container, false);
		diagramView = (DiagramView)rootView.findViewById(R.id.diagram_view);
		diagramView.setTimeTable(timetable);
		diagramView.setOnSelectTrainListener(this);
		trainInfoView = (TrainInfoView)rootView.findViewById(R.id.traininfo);
		trainInfoView.setTimeTable(timetable);
		trainInfoView.setOnTrainInfoListener(this);
		// Both the quick menu and the train info panel start hidden.
		View quickMenu = rootView.findViewById(R.id.quickmenu);
		quickMenu.setVisibility(View.INVISIBLE);
		View traininfo = rootView.findViewById(R.id.traininfo);
		traininfo.setVisibility(View.INVISIBLE);
		SeekBar seekBar = (SeekBar)rootView.findViewById(R.id.seekbar);
		// The seek bar scrolls the diagram through DiagramSeekListener, which looks the view up by
		// id on each event.
		seekBar.setOnSeekBarChangeListener(new DiagramSeekListener(this));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any failure here, such as an activity that is not MainActivity, is only logged.
		try {
			diagramView.refresh();
			MainActivity mainActivity = (MainActivity)getActivity();
			int backgroundColor = mainActivity.getBackgroundColor();
			diagramView.applyBackgroundColor(backgroundColor);
			trainInfoView.applyColor(backgroundColor);
			
			// A selection parked while there was no view is applied once and then cleared, so the
			// next start does not repeat it.
			if (currentEntry != null) {
				diagramView.setSelectedTrain(currentEntry, currentStopIndex);
				currentEntry = null;
				currentStopIndex = 0;
			}

			if (diagramView != null) {
				diagramView.saveSettings(getTimetable().getSettings());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The diagram view is notified before the superclass call, and onPause does the same.
		if (diagramView != null) {
			diagramView.onAttached();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (diagramView != null) {
			diagramView.onDetached();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		try {
			// The quick menu and train info are found again through rootView and released only if
			// present; the fields are nulled so later callbacks skip them.
			diagramView.release();
			diagramView = null;
			QuickMenuView quickMenu = (QuickMenuView)rootView.findViewById(R.id.quickmenu);
			if (quickMenu != null) {
				quickMenu.release();
			}
			TrainInfoView traininfo = (TrainInfoView)rootView.findViewById(R.id.traininfo);
			if (traininfo != null) {
				traininfo.release();
			}
			trainInfoView = null;
			rootView = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPrepare() {
		// With no view, the clear is deferred through needsRefresh until onStateRestored.
		if (diagramView != null) {
			diagramView.onTrainSelectionCleared();
		} else {
			needsRefresh = true;
		}
	}

	@Override
	public void onUpdate() {
		if (diagramView != null) {
			diagramView.invalidate();
		}
	}

	@Override
	public void onEntrySelected(Timetable entry, int index) {
		if (diagramView != null) {
			diagramView.setSelectedTrain(entry, index);
		} else {
			currentEntry = entry;
			currentStopIndex = index;
		}
		
	}

	@Override
	public boolean savePreferences(SharedPreferences.Editor editor) {
		// With no view, six values from the timetable's settings are written directly; note that
		// the dmulY and dmulY2 keys hold hMulY and hMulY2. The method returns true in both cases.
		if (diagramView != null) {
			diagramView.saveState(editor);
		} else {
			ViewSettings viewSettings = getTimetable().getSettings();
			if (viewSettings != null) {
				editor.putInt("dhValue", viewSettings.hSpacing);
		        editor.putInt("dvValue", viewSettings.vSpacing);
		        editor.putInt("dmulX", viewSettings.hMulX);
		        editor.putInt("dmulX2", viewSettings.hMulX2);
		        editor.putInt("dmulY", viewSettings.hMulY);
		        editor.putInt("dmulY2", viewSettings.hMulY2);
			}
		}
		return true;
	}

	@Override
	public void onDataChanged() {
		if (diagramView != null) {
			diagramView.onDataChanged();
		}
	}

	@Override
	public void onStateRestored(View v) {
		// The deferred clear runs only on a BaseTimeTableView, but the flag is reset in any case.
		if (needsRefresh) {
			if (v instanceof BaseTimeTableView) {
				((BaseTimeTableView)v).onTrainSelectionCleared();
			}
			needsRefresh = false;
		}
		
	}

	@Override
	public void onEntryChanged(Timetable entry) {
		if (diagramView != null) {
            diagramView.showTrain(entry);
		}
	}

	@Override
	public void onTimetableAdded(Timetable timetable) {
		try {
			// An added timetable is reported as a selection from the diagram view id, while a
			// removed one is reported under the outbound or inbound view id according to its
			// direction.
			onTrainSelected(null, R.id.diagram_view, timetable, timetable.index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimetableRemoved(Timetable timetable) {
		try {
			onTrainSelected(null, timetable.getDirection() == Direction.OUTBOUND ? R.id.outbound_view : R.id.inbound_view, timetable, timetable.index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTrainSelected(View sender, int viewId,
			Timetable trainEntry, int index) {
		listener.onDiagramItemClick(sender, viewId, trainEntry, index);
	}

	@Override
	public void onStateSaving(View v) {
		// Saving state drops any pending deferred clear.
		needsRefresh = false;
	}

	@Override
	public void showTrainInfo(View sender, Timetable trainEntry) {
		// The panel is found by id rather than through the trainInfoView field, and its visibility
		// is left unchanged.
		TrainInfoView infoView = (TrainInfoView)rootView.findViewById(R.id.traininfo);
		infoView.setTrain(trainEntry);
		
	}

	@Override
	public void jumpToTime(int time) {
		if (diagramView != null) {
			diagramView.jumpToTime(time);
		}
	}

}
