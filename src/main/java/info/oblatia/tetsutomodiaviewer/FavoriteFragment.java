/*
 * Shows the favorites found in one directory as a list and reports taps to a FavoriteListener.
 * onCreate takes the directory and tab id from the arguments or the saved state.
 * onActivityCreated, or a later startLoading call, starts a FavoriteLoadTask while execState is
 * idle. That task fills the list, shows and drops progressDialog, and resets execState and
 * loadTask. Row delete buttons open deleteDialog through the child fragment manager.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class FavoriteFragment extends Fragment
implements ProgressDialogCallback {
	/**
	 * Tab index passed to FileSelectorActivity.selectTab on every resume.
	 */
	private int selectedId;
	/**
	 * Directory scanned for favorite files; passed to FavoriteLoadTask as its directory.
	 */
	private String favorite;

	FavoriteListener listener;

	/**
	 * Set by FavoriteLoadTask before it shows the dialog and cleared when the task ends.
	 */
	ProgressDialogFragment progressDialog;
	FavoriteDeleteDialog deleteDialog;
	/**
	 * Static, so it is shared by every instance. onProgressCancelled and the task itself reset it to
	 * null.
	 */
	static FavoriteLoadTask loadTask;

	/**
	 * 0 means idle and 1 means loading; the task sets it back to 0. A running task stays bound to
	 * the fragment that started it, so a recreated fragment starts idle and loads again.
	 */
	int execState;

	public static FavoriteFragment newInstance(int sectionNumber,
			String favorite) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle args = new Bundle();
		args.putInt("mExec", 0);
		args.putInt("id", sectionNumber);
		args.putString("favorite", favorite);
		fragment.setArguments(args);
		return fragment;
	}

	public FavoriteFragment() {
	}

	@Override
	public void onProgressCancelled() {
		if ( loadTask != null ) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public void setListener(FavoriteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDialogCreated(ProgressDialogFragment fragment) {
		// Keeps the first dialog reported; a later one is ignored while the field is set.
		if ( progressDialog == null ) {
			progressDialog = fragment;
		}
	}
	/**
	 * Same start logic as onActivityCreated; a call while execState is 1 does nothing, so repeated
	 * calls during a load start no second task.
	 */
	public void startLoading() {
		switch ( execState ) {
		case 0:
			execState = 1;
			loadTask  = new FavoriteLoadTask(this, favorite);
			loadTask.execute("Param1");
			break;
		case 1:
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		switch ( execState ) {
		case 0:
			execState = 1;
			loadTask  = new FavoriteLoadTask(this, favorite);
			loadTask.execute("Param1");
			break;
		case 1:
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = null;
		// After recreation the saved state replaces the arguments. Both use the keys mExec, id and
		// favorite; mExec is read from the arguments only.
		if ( savedInstanceState != null ) {
			args = savedInstanceState;
		} else {
			args = getArguments();
		}
		// For a fragment made by newInstance this yields 0.
		execState  = getArguments().getInt("mExec");
		selectedId = args.getInt("id");
		favorite   = args.getString("favorite");
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.fileselector_menu, menu);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(
					R.layout.favorite_main, container, false);

			Activity activity = getActivity();
			// Resets the activity result to canceled each time the view is created.
			activity.setResult(Activity.RESULT_CANCELED);
			ListView lv = (ListView)rootView.findViewById(R.id.list);
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setOnItemClickListener(new FavoriteItemClickListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			// A failure yields no view; showResults then catches the failed list lookup and only
			// resets the task state.
			rootView = null;
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menuItemClose:
			getActivity().finish();
			break;
		default:
			break;
		}
		return(super.onOptionsItemSelected(item));
	}
	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host to be a FileSelectorActivity; any other host throws
		// ClassCastException.
		FileSelectorActivity activity = (FileSelectorActivity)getActivity();
		activity.selectTab(selectedId);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the same three keys that onCreate reads back.
		outState.putInt("mExec", execState);
		outState.putInt("id", selectedId);
		outState.putString("favorite", favorite);
		super.onSaveInstanceState(outState);
	}
}
