/*
 * Lists one directory under external storage and reports taps on its entries to a
 * FileChooserCallback. newInstance packs the starting directory and options into arguments.
 * onCreate restores them from saved state or from those arguments, and onCreateView may swap in
 * the last visited directory on first load. onActivityCreated then fills a FileBrowserAdapter with
 * a parent entry, subfolders and recognised files. Taps go through FileItemClickListener to
 * listener, if one is set, and onSaveInstanceState writes the same keys onCreate reads, so the
 * listing survives rotation.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class FileBrowserFragment extends Fragment {
	
	private View rootView;
	/**
	 * External storage path; the directory label is shown relative to it, and no parent entry is
	 * offered at or above it.
	 */
	private String rootPath;
	private String lastDir;
	/**
	 * True until the first view is built; only then may lastDir replace the starting directory.
	 */
	private boolean firstLoad;
	File currentDir;
	private int requestId;
	private String defaultDir;
	private String errorMessage;
	
	FileChooserCallback listener;
	
	/**
	 * Create a file browser fragment with the given arguments
	 * @return a new instance of the Fragment
	 */
	public static FileBrowserFragment newInstance(int requestId, String def_dir, File directory, String last_dir, Boolean first_load) {
		FileBrowserFragment f = new FileBrowserFragment();
		
		// store the parameters of this situation (in case we need to recreate the view from scratch)
		Bundle args = new Bundle();
		args.putSerializable("dir",  directory);
		args.putString("last_dir",  last_dir);
		args.putBoolean("first",  first_load);
		args.putInt("id", requestId);
		args.putString("defaultdir", def_dir);
		f.setArguments(args);
		return f;
	}
	
	public void setListener(FileChooserCallback listener) {
		this.listener = listener;
	}
	
	/* called when parent Activity is fully created, used to set up file list, etc */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FileBrowserAdapter adapter = new FileBrowserAdapter(this, getActivity());
		// Compares path lengths. A deeper directory gets a parent entry and a label relative to
		// the storage root; for example, root /storage/emulated/0 with current directory
		// /storage/emulated/0/Download shows /Download.
		if (currentDir.getPath().length() > rootPath.length()) {
			// if directory is not the root, add a parent folder entry
			FileBrowserEntry entry = new FileBrowserEntry(this, 0, 91, currentDir.getParent(), "");
			adapter.add(entry);
			((TextView) getView().findViewById(R.id.directorytextView)).setText(new String(currentDir.getPath().substring(rootPath.length())));
		}
		else {
			((TextView) getView().findViewById(R.id.directorytextView)).setText("/");
		}
		// In the default directory, a subfolder named favorites is left out of the list.
		boolean inDefaultDir = defaultDir.equals(currentDir.getPath());
		if (currentDir.canRead()) {
			File[] subdirs = currentDir.listFiles();
			for (File eachFile : subdirs) {
				String filename = eachFile.getName();
				if (eachFile.isDirectory()) {
					if (! (inDefaultDir && filename.equals("favorites")) ) {
						// info.oblatia gets its own folder icon
						if (eachFile.getName().equals("info.oblatia"))
							adapter.add(new FileBrowserEntry(this, 1, 92, eachFile.getPath(), eachFile.getName()));
						else
							adapter.add(new FileBrowserEntry(this, 1, 6, eachFile.getPath(), eachFile.getName()));
					} // if (! (inDefaultDir...
				} // directory
				else {
					// Only files of type 1, 5 or 6 are listed, each with a title read from the
					// file; other files are skipped.
					int type = AppUtils.getFileType(filename);
					switch (type) {
						case 1:
							adapter.add(new FileBrowserEntry(this, 2, 1, eachFile.getPath(), eachFile.getName(), TetsutomoSerializer.readFileTitle(eachFile.getPath())));
							break;
						case 5:
							adapter.add(new FileBrowserEntry(this, 2, 5, eachFile.getPath(), eachFile.getName(), AppUtils.readDiaName(eachFile.getPath())));
							break;
						case 6:
							adapter.add(new FileBrowserEntry(this, 2, 6, eachFile.getPath(), eachFile.getName(), AppUtils.readDiaName(eachFile.getPath())));
							break;
						default:
							break;
					}
				} // if .. directory
			} // for
		} // can read
		else {
			// An unreadable directory still gets an adapter holding at most the parent entry, so
			// the user can go back up.
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
		}
		ListView lView = (ListView) rootView.findViewById(R.id.list);
		lView.setAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over creation arguments, so after rotation the directory
		// the user navigated to is kept rather than the starting one.
		Bundle args = savedInstanceState;
		if (args == null) args = getArguments();
		currentDir = (File) args.getSerializable("dir");
		lastDir = args.getString("last_dir");
		firstLoad = args.getBoolean("first");
		requestId = args.getInt("id");
		defaultDir = args.getString("defaultdir");
		errorMessage = getActivity().getString(R.string.FILESELECTOR_ERROR);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.fileselector_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.localfile_main, container, false);
		// Marking the result cancelled up front means leaving without a selection reports
		// RESULT_CANCELED.
		getActivity().setResult(Activity.RESULT_CANCELED);  // in the event of unexpected exit
		rootPath = Environment.getExternalStorageDirectory().toString();
		String last_dir = null;
		// lastDir is used only in full mode, only on first load and only if it is readable;
		// otherwise the directory from the arguments stays.
		if (FileSelectorActivity.isFullMode()) last_dir = lastDir;
		if ( (last_dir != null) && (firstLoad) ) {
			File lastCheck = new File(last_dir);
			if (lastCheck.canRead()) currentDir = lastCheck;
		}
		// Cleared so a recreated view, or the saved state, does not jump back to lastDir again.
		firstLoad = false;
		
		ListView listView = (ListView) rootView.findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new FileItemClickListener(this));
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuItemClose:
				getActivity().finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		((FileSelectorActivity) getActivity()).selectTab(requestId);
	}
  
	/*
	 * Store current settings on rotation
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("dir",  currentDir);
		outState.putString("last_dir", lastDir);
		outState.putBoolean("first", firstLoad);
		outState.putInt("id", requestId);
		outState.putString("defaultdir", defaultDir);
	}
}
