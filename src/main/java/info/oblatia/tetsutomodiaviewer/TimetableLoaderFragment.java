/*
 * Retained fragment that starts timetable loads and passes the result to the display. Each public
 * load method calls startLoad with a mode. startLoad stores what that load needs, refuses a second
 * load while one is running, and runs a LoadTask. The task calls back showTimetable, which builds
 * a TimetableFragment with the same argument keys that onSaveInstanceState writes. If the fragment
 * is not resumed, showing waits until onResume.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

/**
 * Controller for the timetable.
 */
public class TimetableLoaderFragment extends Fragment implements ProgressDialogCallback {
    /**
     * Set only by startLoad mode 8; LoadTask then takes settings from preferences and clears the
     * flag when it ends.
     */
    boolean reload;
    private StationTimeTable timetable;
    /**
     * True when a loaded timetable arrived while the fragment was not resumed; onResume shows it.
     */
    private boolean createPending;
    int mode;
    String fileKey;
    private int diaNumber;
    private int viewKey;
    private String title;
    private String size;
    /**
     * 0 when idle and 1 while a LoadTask runs.
     */
    int execState;
    /**
     * Set by openFavorite before startLoad reads it; LoadTask clears it when the load ends.
     */
    FavoriteEntry favorite;
    LoadTask loadTask;
    /**
     * When not null, onAttach opens this path as a recent file once and then clears it.
     */
    public String pendingPath;

    public static TimetableLoaderFragment newInstance(String path) {
        TimetableLoaderFragment fragment = new TimetableLoaderFragment();
        fragment.pendingPath = path;
        return fragment;
    }

    public static TimetableLoaderFragment newEmptyInstance() {
        return TimetableLoaderFragment.newInstance(null);
    }

    /**
     * Passing null shows the timetable already held; a non-null result replaces it.
     */
    public void showTimetable(StationTimeTable result) {
        try {
            if (result == null) {
                result = timetable;
            } else {
                timetable = result;
            }
            // The TimetableFragment is built only while resumed; otherwise the request is deferred
            // through createPending.
            if (isResumed()) {
                TimetableFragment fragment = new TimetableFragment() ;
                Bundle args = new Bundle();
                args.putInt("Mode", mode);
                args.putString("DiaFileKey", fileKey);
                args.putInt("DiaNumKey", diaNumber);
                args.putInt("ViewKey", viewKey);
                args.putString("Title", title);
                args.putString("Size", size);
                fragment.setArguments(args);
                fragment.setDiaData(result);

                MainActivity activity = (MainActivity) getActivity();
                activity.showTetsutomoFragment(fragment);
            } else {
                createPending = true;
                timetable = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String errmsg = getString(R.string.errmsg_diagram);
            AppUtils.showMessageDialog(getActivity(), getString(R.string.errmsg_error), errmsg);
        }
    }

    /**
     * Returns false without doing anything when a load is already running. The size argument must
     * parse as a long, or Long.valueOf throws.
     */
    public boolean startLoad(int mode, String fileKey, int diaNumber, int viewKey, String title, String size) {
    	try {
    		MainActivity.resetRetries();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// only one load may run at a time
    	if (execState != 0) {
    		return false;
    	}
    	
    	// execState goes back to 0 only in LoadTask.finishLoad or LoadTask.onCancelled, or when
    	// onCreate restores the fragment.
    	execState = 1;

    	try {
	        // The previous timetable is released before the new load starts.
	        if (timetable != null) {
	            timetable.release();
	            timetable = null;
	        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        switch (mode) {
        // Mode 8 keeps the previous mode, fileKey, title and size, so the same source is read
        // again. Its size replaces the argument for the request.
        case 8:
        	reload = true;
        	size = this.size;
        	break;
        // For mode 7 the fileKey argument is ignored, and the path, dia number and view come from
        // the favorite's settings.
        case 7:
    		this.mode = mode;
    		this.fileKey = favorite.getSettings().diaFile;
    		this.diaNumber = favorite.getSettings().diaNum;
    		this.viewKey = favorite.getSettings().viewMode;
    		this.title = favorite.getTitle();
    		this.size = size;
    		reload = false;
    		break;
        default:
        	this.mode = mode;
        	this.fileKey = fileKey;
        	this.diaNumber = diaNumber;
	        this.viewKey = viewKey;
	        this.title = title;
	        this.size = size;
	        this.reload = false;
	        break;
        }
        // The Dropbox API object is built once, on the first Dropbox load.
        if (this.mode == 6 && DropboxSession.dropboxApi == null) {
        	AndroidAuthSession session = DropboxSession.buildSession(getActivity());
            DropboxSession.dropboxApi = new DropboxAPI<AndroidAuthSession>(session);
        }
        LoadRequest req = new LoadRequest(this);
        req.path = this.fileKey;
        req.fileSize = Long.valueOf(size);

        loadTask = new LoadTask(this, this.title);
        loadTask.execute(req);

        return true;
    }
    public boolean loadFromUrl(String title, String uri, String size) {
   		return startLoad(2, uri, 0, 1, title, size);
    }
    public boolean loadLocalFile(String filename) {
    	return startLoad(1, filename, 0, 1, AppUtils.readDiaName(filename), "0");
    }
    public boolean loadFromDropbox(String path, String title, String size) {
    	return startLoad(6, path, 0, 1, title, size);
    }
    public boolean reload() {
    	return startLoad(8, "", 0, 1, "", "0");
    }
    public StationTimeTable getTimetable() {
    	return timetable;
    }
    public boolean loadRecentFile(String filename) {
    	return startLoad(4, filename, 0, 1, AppUtils.readDiaName(filename), "0");
    }
    /**
     * Reads the favorite entry first, because startLoad mode 7 takes its path and settings from
     * it.
     */
    public boolean openFavorite(String filename) {

    	favorite = new FavoriteEntry(filename);
		favorite.getSettings().refreshSort("TimeTableFragment - FileOpenFavorite");
	
    	return startLoad(7, favorite.getName(), 0, favorite.getSettings().viewMode, favorite.getTitle(), "0");
    }

    public void releaseTimetable() {
    	try {
	    	if (timetable != null) {
	    		timetable.release(); 
	    		timetable = null; 
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

	@Override
	public void onDialogCreated(ProgressDialogFragment dialog) {
		// do nothing
	}
	
	/**
	 * Cancels the running task; its onCancelled then dismisses the dialog and sets execState back
	 * to 0.
	 */
	@Override
	public void onProgressCancelled() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A fragment made by newInstance with a path starts loading that file as soon as it is
     * attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (pendingPath != null) {
            loadRecentFile(pendingPath);
            pendingPath = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the fragment instance and its loaded timetable survive activity recreation.
        this.setRetainInstance(true);
        this.reload = false;
        if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("Mode");
    		fileKey = savedInstanceState.getString("DiaFileKey");
    		diaNumber = savedInstanceState.getInt("DiaNumKey");
    		viewKey = savedInstanceState.getInt("ViewKey");
    		title = savedInstanceState.getString("Title");
    		size = savedInstanceState.getString("Size");
    		// No task outlives the process, so the restored fragment starts idle.
    		execState = 0;
    		createPending = savedInstanceState.getBoolean("mCreateTimetable");
    		reload = savedInstanceState.getBoolean("mReload");
    		pendingPath = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseTimetable();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A deferred timetable is shown here, before super.onResume.
     */
    @Override
    public void onResume() {
        if (createPending) {
            createPending = false;
            showTimetable(timetable);
        }

        super.onResume();
    }

    /**
     * These keys must match the ones onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("Mode", mode);
        outState.putString("DiaFileKey", fileKey);
        outState.putInt("DiaNumKey", diaNumber);
        outState.putInt("ViewKey", viewKey);
        outState.putString("Title", title);
        outState.putString("Size", size);
        outState.putInt("mExec", execState);
        outState.putBoolean("mCreateTimetable", createPending);
        outState.putBoolean("mReload", reload);

        super.onSaveInstanceState(outState);
    }
}
