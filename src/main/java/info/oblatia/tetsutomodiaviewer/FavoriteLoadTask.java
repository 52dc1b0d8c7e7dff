/*
 * Loads favorites off the main thread. onPreExecute shows a progress dialog, doInBackground parses
 * each favorite file in the directory into the adapter, and onPostExecute attaches that adapter to
 * the fragment's list. Whether the task finishes or is cancelled, it clears
 * FavoriteFragment.loadTask and sets execState back to 0; a cancel also finishes the activity.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

class FavoriteLoadTask extends AsyncTask<String, Void, Long> {
	final FavoriteFragment fragment;
	String directory;
	FavoriteAdapter adapter;

	public FavoriteLoadTask(FavoriteFragment fragment,
			String directory) {
		this.fragment = fragment;
		this.directory = directory;
		// The adapter is built here, filled in the background, then attached in showResults.
		adapter = new FavoriteAdapter(fragment, fragment.getActivity());
	}
	private Long loadFavorites(String... strings) {
		try {
			File dir = new File(directory);
			if (dir.canRead()) {
				// Only regular files whose name ends in ".ttf", in any letter case, are read;
				// Locale.ENGLISH keeps the lowercase step from depending on the device locale.
				for (File path : dir.listFiles()) {
					if (path.isFile() && path.getName()
							.toLowerCase(Locale.ENGLISH).endsWith(".ttf")) {
						FavoriteEntry entry = new FavoriteEntry(path.getPath());
						// Files that fail to parse are skipped.
						if (entry.isOk()) {
							// A favorite whose diaFile is missing is still listed, with its title
							// text replaced by the not-found message.
							if  (!entry.isValid()){
								entry.setTitle(
										fragment.getActivity().getString(
										R.string.favorite_filenotfound));
							}
							adapter.add(new FavoriteItem(fragment, entry, path.getPath()));
						}
					}
				}
			}
			if ( isCancelled() ) {
			}
		 } catch ( Exception ignore ) {
		 }
		// The result is always null, and any exception ends the scan silently, keeping the items
		// added so far.
		return null;
	}
	private void showResults(Long result){
		ListView lv = null;
		try {
			if ( fragment.progressDialog != null ) {
				fragment.progressDialog.dismiss();
				fragment.progressDialog = null;
			}
			lv = (ListView)fragment.getView().findViewById(R.id.list);
			lv.setAdapter(adapter);
			lv.setEmptyView(fragment.getView().findViewById(R.id.empty));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so that a failed list lookup still lets a new load start.
			FavoriteFragment.loadTask = null;
			fragment.execState = 0;
		}
	}
	@Override
	protected Long doInBackground(String... strings) {
		return loadFavorites(strings);
	}

	@Override
	protected void onCancelled() {
		if ( fragment.progressDialog != null ) {
			FragmentTransaction ft =
				fragment.getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment.progressDialog).commit();
			fragment.progressDialog = null;
		}
		FavoriteFragment.loadTask = null;
		fragment.execState = 0;
		fragment.getActivity().finish();
	}
	@Override
	protected void onPostExecute(Long result) {
		showResults(result);
	}
	@Override
	protected void onPreExecute() {
		fragment.progressDialog = ProgressDialogFragment.newInstance(
				fragment,
				0, "",
				fragment.getString(R.string.favorite_reading),
				null,
				100, 0);
		FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
		fragment.progressDialog.show(manager, "FavoriteTask");
	}
}
