package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists trains taken from the target TimetableFragment and narrows them by train code as the user
 * types. The target must be a TimetableFragment.
 */
public class SearchDialog extends DialogFragment implements OnQueryTextListener {

	/**
	 * Set when dismiss() is called while the dialog is not resumed, so that onResume carries out
	 * the dismissal.
	 */
	boolean dismissPending;

	/** 駅テーブルデータ */
	StationTimeTable route;

	private int mode;

	private static final String TAG = "SearchDialog";

	private static final String ARG_MODE = "MODE";
	private static final String ARG_STATION = "STATION";

	/** 全候補 */
	ArrayList results;

	/** 検索一覧リストアダプタ */
	SearchAdapter adapter;

	private int station;


	/**
	 * mode chooses the trains listed: 0 both directions, 1 outbound, 2 inbound, 3 the secondary
	 * list, 4 and 5 the primary list. station is saved and restored but not read otherwise.
	 */
	public static SearchDialog newInstance(Fragment target, int mode, int station) {
		SearchDialog fragment = new SearchDialog();
		fragment.setTargetFragment(target, 0);

		Bundle args = new Bundle();
		args.putInt(ARG_MODE, mode);
		args.putInt(ARG_STATION, station);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void dismiss() {
		// A dismissal outside the resumed state is deferred to onResume instead of being done now.
		if (isResumed()) {
			super.dismiss();
		} else {
			dismissPending  = true;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		Bundle args = null;

		// The saved state holds the same keys that onSaveInstanceState writes, so mode and station
		// survive recreation.
		args = savedInstanceState;	// 再作成された場合以外は新規に内容を作成
		if (args == null) args = getArguments();

		mode = args.getInt(ARG_MODE);
		station = args.getInt(ARG_STATION);

		final TimetableFragment target = ((TimetableFragment)getTargetFragment());
		route = target.getDiaData();

		// With no data, an empty alert is shown instead of the search view.
		if (route == null) {
			return new AlertDialog.Builder(getActivity()).show();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.search_dialog, null);

		final SearchView searchText = (SearchView) view.findViewById(R.id.search_searchView);
		searchText.setIconifiedByDefault(false);
		searchText.setOnQueryTextListener(this);
		searchText.setSubmitButtonEnabled(false);
		searchText.setQueryHint(getActivity().getString(R.string.search_hint));

		final ListView list = (ListView) view.findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setBackgroundColor(Color.WHITE);

		// results is the unfiltered source. The adapter only ever holds what the filter publishes.
		adapter = new SearchAdapter(this, getActivity());
		results = new ArrayList();

		switch (mode) {
		case 0:
			// すべて
			for (int i = 0; i < route.selectedOutbound.size(); i++) {
				// 下り
				final Timetable train = (Timetable) route.selectedOutbound.get(i);
				results.add(new SearchItem(this, train));
			}
			for (int i = 0; i < route.selectedInbound.size(); i++) {
				// 上り
				final Timetable train = (Timetable) route.selectedInbound.get(i);
				results.add(new SearchItem(this, train));
			}
			break;
		case 1:
			// 下り
			for (int i = 0; i < route.selectedOutbound.size(); i++) {
				final Timetable train = (Timetable) route.selectedOutbound.get(i);
				results.add(new SearchItem(this, train));
			}
			break;
		case 2:
			// 上り
			for (int i = 0; i < route.selectedInbound.size(); i++) {
				final Timetable train = (Timetable) route.selectedInbound.get(i);
				results.add(new SearchItem(this, train));
			}
			break;
		case 3:
			// Modes 3 to 5 read GridPosition lists from the target instead of from route.
			final ArrayList<GridPosition> extension = target.getSecondaryList();
			for (GridPosition gridPosition : extension) {
				final Timetable train = gridPosition.getTimetable();
				results.add(new SearchItem(this, train));
			}
			break;
		case 4:
			final ArrayList<GridPosition> departure = target.getPrimaryList();
			for (int i = 0; i < departure.size(); i++) {
				final GridPosition position = departure.get(i);
					final Timetable train = position.getTimetable();
					results.add(new SearchItem(this, train));
			}
			break;
		case 5:
			final ArrayList<GridPosition> arrival = target.getPrimaryList();
			for (int i = 0; i < arrival.size(); i++) {
				final GridPosition position = arrival.get(i);
					final Timetable train = position.getTimetable();
					results.add(new SearchItem(this, train));
			}
			break;
		default:
			break;
		}

		list.setAdapter(adapter);
		// An empty filter fills the adapter with every entry of results. The list stays empty
		// until this runs.
		adapter.getFilter().filter("");
		list.setOnItemClickListener(new SearchItemClickListener(this));

		dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

		Window window = dialog.getWindow();
		// Opens the keyboard with the dialog and resizes the window so the list stays visible
		// above it.
		window.setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
		        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		dialog.show();
		return dialog;
	}


	@Override
	public void onDestroy() {
		try {
			route = null;
			if (results != null) {
				// Each item drops its train. After this, items must not be formatted or filtered.
				for (SearchItem item : (ArrayList<SearchItem>) results) {
					item.clear();
				}
			}
			if (adapter != null) {
				adapter.clear();
				adapter = null;
			}
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.getFilter().filter(newText);
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onResume() {
		Fragment f;
		// The lookup uses TAG because show() always registers this dialog under TAG, whatever tag
		// the caller passes.
		if (dismissPending) {

			f = getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
			if (f instanceof DialogFragment) {
				((DialogFragment)f).dismiss();
				getFragmentManager().beginTransaction().remove(f).commit();
				dismissPending = false;
			}
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreateDialog.
		outState.putInt(ARG_MODE, mode);
		outState.putInt(ARG_STATION, station);
		super.onSaveInstanceState(outState);
	}


	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// The caller's tag is ignored so that onResume can find the dialog by TAG.
		return super.show(transaction, TAG);
	}


	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, TAG);
	}



}
