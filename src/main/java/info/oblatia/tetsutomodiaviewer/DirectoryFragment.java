/*
 * Shows one Dropbox folder as a list and hands the tapped row to a FileSelectListener. onCreate
 * restores the folder path, load state and tab id, and creates the shared DropboxAPI if none
 * exists yet. onActivityCreated either starts Dropbox authentication or loads the folder, and
 * onResume completes a pending authentication and then loads. startLoading runs a DropboxLoadTask,
 * which calls showEntries with the listing and resets execState when it finishes. The rows are a
 * parent link, the subfolders and the files with supported extensions.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;

import java.util.List;
import java.util.Locale;

public class DirectoryFragment extends Fragment {
	private int fileId;
	String path;
	FileSelectListener listener;
	public boolean isSupportedFile(String name) {
		return (name.toLowerCase(Locale.ENGLISH).endsWith(".ttd") || name.toLowerCase(Locale.ENGLISH).endsWith(".oud") || name.toLowerCase(Locale.ENGLISH).endsWith(".dia"));
	}
	public static DirectoryFragment newInstance(int fileId, String path)
	{
		DirectoryFragment fragment = new DirectoryFragment();
		Bundle args = new Bundle();
		args.putString("dir", path);
		// mExec 0 means no load is running, so the first startLoading call goes ahead.
		args.putInt("mExec", 0);
		args.putInt("id", fileId);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Fills the list from raw DropboxAPI.Entry objects, using type 0 for the parent link, 1 for a
	 * folder and 2 for a supported file. Folders and files carry only their name, and ListEntry
	 * joins it with path later. Files with other extensions are left out, and any exception is
	 * only printed.
	 */
	void showEntries(List childList)
	{
		try {
			FileListAdapter listAdapter = new FileListAdapter(this, getActivity());
			ListView lv = (ListView) getView().findViewById(R.id.dropbox_listview);
			if(lv != null) {
				int count = childList.size();
				// At the root with no children no adapter is set, so the list keeps what it had;
				// anywhere else the parent link is still added.
				if(count <= 0 && path.equals("/")) return;
				if(!path.equals("/")) 
				{
					// Parent path keeps its trailing slash, e.g. "/a/b" and "/a/b/" become "/a/",
					// and "/a" becomes "/".
					int index = path.lastIndexOf("/", path.length() - 2) + 1;
					String parent = new String(path.substring(0, index));
					listAdapter.add(new ListEntry(this, 0, parent, 0));
				}
				for(int i = 0; i < count; ++i)
				{
					String fileTitle = ((DropboxAPI.Entry)childList.get(i)).fileName();
					if(((DropboxAPI.Entry)childList.get(i)).isDir)
					{
						String directory = new String(path);
						if(directory.endsWith("/"))
							directory = directory.substring(0, directory.length() - 1);
						directory = directory + "/" + fileTitle;
						if(directory.endsWith("/"))
							directory = directory.substring(0, directory.length() - 1);
						listAdapter.add(new ListEntry(this, 1, new String(fileTitle), 0));
					} else {
						if(isSupportedFile(fileTitle))
						{
							long size = ((DropboxAPI.Entry)childList.get(i)).bytes;
							// Only files carry their byte size; the other row types use 0.
							listAdapter.add(new ListEntry(this, 2, new String(fileTitle), size));
						}
					}
				}               
		        lv.setAdapter(listAdapter);
			}
		} catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void setListener(FileSelectListener listener) {
		this.listener = listener;
	}
	ProgressDialogFragment progressDialog;
	/**
	 * Being static, every instance shares this one reference, and each new load replaces it.
	 */
	static private DropboxLoadTask loadTask;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView dirText = (TextView)getView().findViewById(R.id.dropbox_textview);
		dirText.setText(path);
		// When the session is not linked, the authentication screen opens and the load is started
		// later from onResume.
		if(!DropboxSession.dropboxApi.getSession().isLinked())
			DropboxSession.dropboxApi.getSession().startAuthentication(getActivity());
		else {
			startLoading(DropboxSession.dropboxApi, path, 100);
		}
	}
	int execState;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments; both bundles use the same keys.
		Bundle args = savedInstanceState;
		if(args == null) args = getArguments();
		path = args.getString("dir");
		execState = args.getInt("mExec");
		fileId = args.getInt("id");
		if(DropboxSession.dropboxApi == null) {
			AndroidAuthSession session = DropboxSession.buildSession(getActivity());
			DropboxSession.dropboxApi = new DropboxAPI<AndroidAuthSession>(session);    
	    }
		setHasOptionsMenu(true);
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.fileselector_menu, menu);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dropbox_main, container, false);
		// Sets a cancelled result in advance, so leaving without choosing a file reports cancel
		// unless a result is set later.
		getActivity().setResult(Activity.RESULT_CANCELED);
        ListView lv = (ListView) rootView.findViewById(R.id.dropbox_listview);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new EntryClickListener(this));
        // This button is attached as the list's empty view after a failed load, and tapping it
        // closes the activity.
        Button dummyButton = (Button)rootView.findViewById(R.id.dropbox_empty);
        dummyButton.setOnClickListener(new EmptyViewClickListener(this));
        return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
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
		((FileSelectorActivity)getActivity()).selectTab(this.fileId);
		AndroidAuthSession session = (AndroidAuthSession)DropboxSession.dropboxApi.getSession();
		// True only when returning from a successful authentication screen while the session is
		// not yet linked, so an ordinary resume does not reload here.
		if (session != null && !session.isLinked() && session.authenticationSuccessful()) {
			// If finishing throws IllegalStateException, no keys are stored and no load starts.
			try {
				// MANDATORY call to complete auth.
			    // Sets the access token on the session
				((AndroidAuthSession)DropboxSession.dropboxApi.getSession()).finishAuthentication();
			    AccessTokenPair tokens = ((AndroidAuthSession)DropboxSession.dropboxApi.getSession()).getAccessTokenPair();
			    DropboxSession.storeKeys(tokens.key, tokens.secret, getActivity());
			    startLoading(DropboxSession.dropboxApi, path, 100);
			} catch (IllegalStateException e) {
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("dir", path);
		outState.putInt("mExec", execState);
		outState.putInt("id", fileId);
	}

	private void startLoading(DropboxAPI api, String dir, int limit) {
	    // execState 0 means idle and 1 means loading. The guard stops a second task while one
	    // runs, and DropboxLoadTask sets the state back to 0 when it is done. limit becomes the
	    // listing's file limit, which is 100 from both callers.
	    if(execState == 0) {
	    	execState = 1;
		    DropboxTarget target = new DropboxTarget(this, api, dir, limit);
		    loadTask = new DropboxLoadTask(this);
		    loadTask.execute(new DropboxTarget[]{target});
	    }
	}

}
