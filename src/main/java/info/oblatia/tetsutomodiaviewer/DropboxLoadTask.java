/*
 * Loads one Dropbox folder listing off the UI thread for a DirectoryFragment. onPreExecute shows a
 * progress dialog and stores it in the fragment, and doInBackground asks the API for the listing.
 * onPostExecute then dismisses the dialog and either shows the entries or attaches the empty view
 * and shows an error. The fragment's execState is reset once the result has been handled, so
 * another load can start.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

class DropboxLoadTask extends AsyncTask implements ProgressDialogCallback {
	final DirectoryFragment fragment;
	DropboxLoadTask(DirectoryFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	protected void onPreExecute() 
	{
		fragment.progressDialog = ProgressDialogFragment.newInstance(fragment, 
				0, "", fragment.getString(R.string.dropbox_reading), null, 100, 0);
		FragmentManager fm = fragment.getActivity().getSupportFragmentManager(); 
		fragment.progressDialog.show(fm, "Download");          
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Only the first target is used.
		return fetchMetadata((DropboxTarget[])params);
	}
	protected DropboxAPI.Entry fetchMetadata(DropboxTarget... params) {
		DropboxAPI.Entry result = null;
		// Returns null if the progress dialog is gone or the request throws DropboxException. The
		// list flag true asks for the folder's contents, capped at the target's file limit.
		try {
			if(fragment.progressDialog != null)
				result = params[0].api.metadata(params[0].path, params[0].fileLimit, null, true, null); 
		}  catch (DropboxException e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onCancelled() {
    }
	@Override
	protected void onPostExecute(Object result) {
		showResult((DropboxAPI.Entry)result);
	}
    protected void showResult(DropboxAPI.Entry result) {
    	try {
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			if(fragment.progressDialog != null)
			{
				fragment.progressDialog.dismiss();
				fragment.progressDialog = null;
			}
    		// A null result means the read failed: the empty view, which closes the activity when
    		// tapped, is attached and an error message is shown.
    		if (result != null) {
		        fragment.showEntries(result.contents);
		    } else {
		        final View view = fragment.getView();
				if(view != null)
				{
					ListView lv = (ListView) view.findViewById(R.id.dropbox_listview);
					if(lv != null)
						lv.setEmptyView(view.findViewById(R.id.dropbox_empty));
				}
				AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(R.string.dropbox_error), fragment.getString(R.string.dropbox_cannotread));
		    }
    	} catch(Exception ex)
    	{
    		ex.printStackTrace();
    	} finally {
    		// Runs even if displaying the result throws, so startLoading can run again.
    		fragment.execState = 0;
    	}
	}

	@Override
	public void onDialogCreated(ProgressDialogFragment d) {
		// A dialog that the framework recreated is adopted only when the fragment holds none.
		if(fragment.progressDialog == null)
			fragment.progressDialog = d;
	}

	@Override
	public void onProgressCancelled() {
	}

}
