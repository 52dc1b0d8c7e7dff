/*
 * Loads a timetable on a background thread and shows its progress in a dialog. onPreExecute opens
 * the dialog. doInBackground opens a stream for the fragment's mode and picks a parser by file
 * extension, filling one shared LoadResult. The parsers report progress back through
 * publishProgressValue. On the UI thread, finishLoad (on success or failure) or onCancelled (after
 * cancel) dismisses the dialog and resets the fragment's loadTask and execState, which lets
 * TimetableLoaderFragment start another load.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Worker for the processing of reading up.
 */
public class LoadTask extends AsyncTask<LoadRequest, Integer, LoadResult> {
	
	final TimetableLoaderFragment fragment;
	private ProgressDialogFragment progressDialog;
	private String dialogTag;
	private String progressTag;
	/**
	 * Created once in the constructor and refilled by loadTimetable; onCancelled drops it.
	 */
	private LoadResult result;
	/**
	 * True from onPreExecute until finishLoad or onCancelled ends the run.
	 */
	protected boolean running = false;
	
	public LoadTask(TimetableLoaderFragment owner, String tag) {
		super();
		fragment = owner;
		dialogTag = tag;
		result = new LoadResult(owner);
	}
	/**
	 * Finds the dialog by its tag each time, so the instance the fragment manager holds now is the
	 * one that gets updated or dismissed.
	 */
	private ProgressDialogFragment findProgressDialog() {
		FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			// A fragment that has lost its activity has no dialog left to find.
			return null;
		}
		return (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(progressTag);
	}
	
	/**
	 * Status codes it sets: 0 success; 1 when the source cannot be opened or memory runs out; 2
	 * when an exception is thrown while parsing; 3 when the parser returns false or the task was
	 * cancelled.
	 */
	protected LoadResult loadTimetable(LoadRequest... params) {
		LoadRequest req = params[0];
		boolean success;
		InputStream io = null;
		HttpURLConnection http = null;
		File file;
		String path = req.path;
		long fileSize = 0;

		// The result object is reused, so values from an earlier run are cleared first.
		result.status = 0;
		result.timetable = null;

		StationTimeTable newTimetable = new StationTimeTable(fragment.getActivity(), fragment.mode);
		// A reload takes its view settings from the default preferences, whatever the mode.
		if (fragment.reload) {
	        ViewSettings viewSettings = new ViewSettings(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()), true);
			newTimetable.setSettings(viewSettings);
		}
    	// Modes 2 (URL), 1 and 4 (local file), 6 (Dropbox) and 7 (favorite file) each open a
    	// stream. Any other mode leaves io null, and the else branch below reports it.
    	switch (fragment.mode) {
    	// Streams the URL in req.path with an HTTP GET. The size cannot be read from disk, so it
    	// comes from the request.
    	case 2:
    		fileSize = req.fileSize;
            try {
                URL url = new URL(path);
                http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("GET");
                http.connect();
                io = new CountingInputStream(http.getInputStream());
            } catch (Exception e) {
            	e.printStackTrace();
            	if (http != null) {
            		http.disconnect();
            	}
            	result.status = 1;
                result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
	            return result;
            }
    		break;
    	case 1:
    	case 4:
           	// Mode 4 that is not a reload gets default-preference settings here; a reload already
           	// got them above.
           	if (fragment.mode == 4 && !fragment.reload) {
           		ViewSettings viewSettings = new ViewSettings(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()), true);
	        	newTimetable.setSettings(viewSettings);
           	} 
           	file = new File(path);
            if (file.exists()) {
                fileSize = file.length();
            } else {
            	result.status = 1;
            	result.errorMessage = fragment.getString(R.string.errmsg_cannotopenfile);
                // Leaves io null, so loading stops in the else branch below with status 1.
                break;
            }
            try {
                io = new CountingInputStream(new FileInputStream(path));
            } catch (Exception e) {
            	e.printStackTrace();
            	result.status = 1;
                result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
	            return result;
            }
            break;
    	// Fails at once unless a Dropbox API object exists and its session is linked.
    	case 6:
    		fileSize = req.fileSize;
    		if (DropboxSession.dropboxApi == null || DropboxSession.dropboxApi.getSession() == null 
    			|| !((AndroidAuthSession)DropboxSession.dropboxApi.getSession()).isLinked()){
    			result.status = 1;
	            result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
	            return result;
    		} else {
    			try {
					io = new CountingInputStream(DropboxSession.dropboxApi.getFileStream(path, null));
				} catch (Exception ex) {
					ex.printStackTrace();
					result.status = 1;
		            result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
		            return result;
				}
    		}
    		break;
    	case 7:
    		// A first open of a favorite uses the favorite's own view settings rather than the
    		// preferences.
    		if (!fragment.reload) {
    			ViewSettings viewSettings = fragment.favorite.getSettings();
	        	newTimetable.setSettings(viewSettings);
    		}
    		file = new File(path);
            if (file.exists()) {
                fileSize =  file.length();
            } else {
            	result.status = 1;
            	result.errorMessage = fragment.getString(R.string.errmsg_cannotopenfile);
                break;
            }
            try {
                io = new CountingInputStream(new FileInputStream(path));
            } catch (Exception e) {
            	e.printStackTrace();
            	result.status = 1;
                result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
	            return result;
            }
            break;
    	
    	}
    	
        RecordList records = new RecordList();
        try {
            success = false;
            // Loading continues only when a stream was opened and a path is set.
            if (io != null && path != null && path != "") {
                newTimetable.stationName = new String(path);
                // Chooses the parser by extension. Any other extension leaves success false and
                // ends as status 3. Only the .ttd loader collects records for the error text.
                if (path.endsWith(".ttd")) {
                	success = TetsutomoSerializer.loadFile(newTimetable, io, fileSize, this, records);
                } else if (path.endsWith(".dia")) {
                    success = DiaParser.parseDia(newTimetable, io, fileSize, this);
                } else if (path.endsWith(".oud")) {
                    success = OudReader.parseOud(newTimetable, io, fileSize, this);
                }

                // A cancel during parsing is also reported as status 3, and the partly built
                // timetable is released.
                if (!success || isCancelled()) {
                	newTimetable.release();
                	newTimetable = null;

                	result.status = 3;
                	String errorMessage = fragment.getString(R.string.errmsg_cannotreadfile); 
                	errorMessage += records.describe();
                	result.errorMessage = errorMessage;
                	newTimetable = null;
                }
                result.timetable = newTimetable;
            } else {
            	// A file the switch found missing keeps its cannot-open message.
            	if (result.status == 0) {
            		result.errorMessage = fragment.getString(R.string.errmsg_cannotreadfile);
            	}
            	result.status = 1;
            	newTimetable.release();
            }

        } catch (OutOfMemoryError err) {
        	// Running out of memory also posts MainActivity.moveToBackTask to the UI thread and clears
        	// the stored dia file from preferences.
        	if (MainActivity.moveToBackTask != null) {
        		fragment.getActivity().runOnUiThread(MainActivity.moveToBackTask);
        	}
        	result.status = 1;
        	result.errorMessage = fragment.getString(R.string.errmsg_omm);
        	newTimetable.release();
        	AppUtils.clearDiaFile(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()));
        } catch (Exception e) {
        	result.status = 2;
        	result.errorMessage = fragment.getString(R.string.errmsg_timetable);
        	newTimetable.release();
        } finally {
        	if (http != null) { 
        		http.disconnect();
        	}
	        if (io != null) {
		        try {
					io.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
        }
        return result;
    }

    /**
     * Parsers receive this task, not the AsyncTask API, and report progress through this public
     * method because publishProgress is protected.
     */
    public void publishProgressValue(int value) {
    	publishProgress(value);
    }
   
    /**
     * Runs on the UI thread. settings is null when the fragment has lost its activity; in that
     * case no recent file is recorded and no error is shown.
     */
    protected void finishLoad(LoadResult result) {
    	// Clears reload first, so the next load starts as a normal one whatever the result.
    	fragment.reload = false;
    	SharedPreferences settings = null;
		FragmentActivity activity = fragment.getActivity();
		if (activity != null) {
			settings = PreferenceManager.getDefaultSharedPreferences(activity);
		}
		try {
			// On success, modes 1 and 7 record the file in the recent history: mode 1 under
			// fileKey and mode 7 under the favorite's name.
			if (result.status == 0) {
				if (fragment.mode == 1) {
					if(settings != null) {
						((MainActivity)fragment.getActivity()).getHistory().add(result.timetable.subtitle, fragment.fileKey, settings);
					}
				} else if (fragment.mode == 7){
					if (settings != null) {
						((MainActivity)fragment.getActivity()).getHistory().add(result.timetable.subtitle, fragment.favorite.getName(), settings);
					}
				}
                fragment.showTimetable(result.timetable);
                // With the privfile preference set, the shown timetable's view settings are saved
                // back to preferences.
                if (settings != null) {
                	boolean privFile = settings.getBoolean("privfile", false);
                	if (privFile) {
                		StationTimeTable timetable = fragment.getTimetable();
						ViewSettings viewSettings = timetable.getSettings();
	                   	viewSettings.saveToPreferences(fragment.getActivity(), timetable);
                	}
            	}
			} else if (activity != null) {
				// Failure shows the error message and clears the stored dia file.
				AppUtils.showMessageDialog(fragment.getActivity(),
						fragment.getString(R.string.errmsg_error), 
						result.errorMessage);

				AppUtils.clearDiaFile(settings);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.errmsg_error), result.errorMessage);
			AppUtils.clearDiaFile(settings);
		} finally {
			if (result != null) {
				result.timetable = null;
			}
			if (fragment.favorite != null) {
				fragment.favorite = null;
			}
			progressDialog = findProgressDialog();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			running = false;
			fragment.loadTask = null;
			fragment.execState = 0;
		}
    }
    
    /**
     * Sets the dialog's bar to the first progress value; exceptions are only logged, so the load
     * keeps going.
     */
    protected void updateProgress(Integer... progress) {
    	try {
	    	progressDialog = findProgressDialog();
	    	if (progressDialog != null) {
		    	progressDialog.setProgress(progress[0]);
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * Runs on the worker thread; it must not touch views.
	 */
	@Override
	protected LoadResult doInBackground(LoadRequest... params) {
		return loadTimetable(params);
	}

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel. It clears the stored dia file,
     * empties the favorite and resets the fragment just as finishLoad does.
     */
    @Override
    protected void onCancelled() {
    	fragment.reload = false;
    	AppUtils.clearDiaFile(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()));

    	if (result != null) {
    		result.timetable = null;
    		result = null;
    	}
		if (fragment.favorite != null) {
			fragment.favorite.clear();
		}
		progressDialog = findProgressDialog();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    	running = false;
    	fragment.loadTask = null;
    	fragment.execState = 0;
    }

	@Override
	protected void onPostExecute(LoadResult result) {
		finishLoad(result);
	}

	/**
	 * Runs on the UI thread before the load. It marks the task running, hides the front fragment
	 * and opens a progress dialog titled with the load's title.
	 */
	@Override
	protected void onPreExecute() {
		running = true;
		// A dialog with a range of 0 to 100 that starts at 0 and has a cancel button; cancelling
		// reaches the fragment's onProgressCancelled.
		progressDialog =
			ProgressDialogFragment.newInstance(
				fragment,
				1, 
				dialogTag,
				fragment.getString(R.string.mainactivity_reading),
				fragment.getString(R.string.msg_cancel),
				100,
				0);
		// Stored so findProgressDialog can find this dialog again later.
		progressTag = progressDialog.getDialogTag();
		((MainActivity) fragment.getActivity()).showFrontFragment(false);
		progressDialog.show(fragment.getActivity().getSupportFragmentManager(), dialogTag);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}
}
