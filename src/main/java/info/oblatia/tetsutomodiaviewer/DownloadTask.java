/*
 * Runs one feed fetch for a DownloadFragment. onPreExecute shows a progress dialog, and
 * doInBackground downloads into owner.feedXml. onPostExecute parses the feed and fills the list,
 * or shows an error dialog. A cancel removes the dialog, drops the entries and finishes the
 * activity. Both end paths set activeTask to null and execState to 0, and that allows a retry.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

class DownloadTask extends AsyncTask implements DialogInterface.OnCancelListener {
	DownloadFragment owner;
	Context context;
	public DownloadTask(DownloadFragment owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	/**
	 * Runs on the background thread and decodes the bytes as UTF-8. A null result from download
	 * makes the String constructor throw, and the catch turns that into a null feedXml.
	 */
	protected Long fetchFeed(String... params) {
		byte[] xml;

		try {
			xml = owner.download(DownloadFragment.feedUrl, this);
			owner.feedXml = new String(xml, "UTF-8");
			// A cancel that arrives after the last chunk still discards the text.
			if(isCancelled()) {
				owner.feedXml = null;
			}
		} catch (Exception e) {
			owner.feedXml = null;
		}
		// Always returns null; showResult ignores its argument.
		return null;
	}

	protected void showResult(Long result) {
		ListView listView;

		try {
			if(owner.progressDialog != null) {
				owner.progressDialog.dismiss();
				owner.progressDialog = null;
			}
			listView = ((ListView) owner.getView().findViewById(R.id.list));
			// The empty view shows while the list has no adapter or an empty one, and tapping it
			// starts a retry.
			listView.setEmptyView(owner.getView().findViewById(R.id.empty));
			owner.getView().findViewById(R.id.empty).setOnClickListener(new RetryClickListener(this));
			if(owner.feedXml != null) {
				owner.parseFeed(owner.feedXml);

				int count = owner.entries.size();
				// With zero entries no adapter is set, so the tappable empty view stays visible.
				if(count > 0) {
					DownloadListAdapter adapter = new DownloadListAdapter(owner, owner.getActivity());
					for (int i = 0; i < count; i++) {
						FeedEntry item = (FeedEntry) owner.entries.get(i);
						// entryKey, the id text after "entry:", goes into LinkEntry's size slot.
						adapter.add(new LinkEntry(owner, item.title, item.entryKey, item.link));
					}
					listView.setAdapter(adapter);
				}
			} else {
				AppUtils.showMessageDialog(owner.getActivity(), owner.getString(R.string.download_error), owner.getString(R.string.download_cannotread));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// clear
			this.context = null;
			// Reset in finally, so a failure in the UI steps still allows a retry.
			DownloadFragment.activeTask = null;
			owner.execState = 0;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchFeed((String[])params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancel(true);
	}

	@Override
	protected void onCancelled() {
		FragmentManager fm;
		try {
			if (owner.progressDialog != null) {
				// The dialog is removed with a transaction rather than dismissed.
				fm = owner.getActivity().getSupportFragmentManager();
				fm.beginTransaction()
				.remove(owner.progressDialog)
				.commit();
				owner.progressDialog = null;
			}
			if (owner.entries != null) {
				owner.entries.clear();
				owner.entries = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DownloadFragment.activeTask = null;
		owner.execState = 0;
		// Cancelling closes the whole activity, not just the list.
		owner.getActivity().finish();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showResult((Long)result);
	}

	@Override
	protected void onPreExecute() {
		FragmentManager fm;
		// Created on the UI thread before doInBackground starts, so that showResult and
		// onCancelled can reach it through owner.progressDialog.
		owner.progressDialog = ProgressDialogFragment.newInstance(owner, 0,
				owner.getString(R.string.download_filelist),
				owner.getString(R.string.download_reading),
				owner.getString(R.string.download_cancel),
				100, 0);
		fm = owner.getActivity().getSupportFragmentManager();
		owner.progressDialog.show(fm, "Download");
	}

}
