/*
 * Downloads a feed of "entry" elements over HTTP on a background DownloadTask, parses each entry
 * into a FeedEntry, and supplies the list that DownloadTask shows. Its state is shared with that
 * task: the static feedUrl and activeTask, the execState flag, and the fields feedXml, entries and
 * progressDialog. onCreate reads the start values, and onActivityCreated then builds the URL and
 * starts a task only when execState is 0. The task stores the downloaded text in feedXml and later
 * calls parseFeed. execState is saved and restored through the bundle, so a recreated fragment
 * does not start a second fetch while one is running.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadFragment extends Fragment implements ProgressDialogCallback {
	LinkClickCallback listener;
	/**
	 * 0 means no fetch is running and 1 means one is; onActivityCreated and RetryClickListener set
	 * it to 1, and both of DownloadTask's end paths set it back to 0.
	 */
	int execState;
	private int tabIndex;
	/**
	 * Chooses the feed path: at 60 or above onActivityCreated uses download_url1077, and below
	 * that it uses download_url.
	 */
	private int siteVersion;
	String feedXml;
	/**
	 * Holds the FeedEntry objects that parseFeed appends. It is created in onActivityCreated, and
	 * a cancelled task clears it and sets it to null.
	 */
	ArrayList entries;

	static String feedUrl;
	/**
	 * The single running task, kept static so that RetryClickListener can check it; null means no
	 * fetch is in progress.
	 */
	static DownloadTask activeTask;
	ProgressDialogFragment progressDialog;

	/**
	 * Stores the start values under the keys "mExec", "id" and "user", which onCreate reads back
	 * unless a saved-state bundle is present.
	 */
	public static DownloadFragment newInstance(int tabIndex, int siteVersion) {
		DownloadFragment page = new DownloadFragment();
		Bundle args = new Bundle();
		args.putInt("mExec", 0);
		args.putInt("id", tabIndex);
		args.putInt("user", siteVersion);
		page.setArguments(args);
		return page;
	}

	/**
	 * Moves the parser forward to the first text event whose trimmed text is not empty and returns
	 * that text untrimmed, so whitespace between tags is skipped. It does not stop at end tags, so
	 * an element with no text yields the next non-blank text further on. It returns null at
	 * document end or when parsing fails.
	 */
	private static String readText(XmlPullParser parser) {
		int type;
		String parsedValue;

		try {
			for (type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.TEXT) {
					parsedValue = parser.getText();
					if (parsedValue.trim().length() != 0) {
						return parsedValue;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Walks the parser events one by one. A start tag "entry" opens a new FeedEntry, and the text
	 * of "id", "title" and "content" plus the href of "link" go into the open entry. The end tag
	 * "entry" appends it to entries. Tags read while no entry is open are read and then dropped,
	 * such as a feed-level title. The method only appends to entries, so entries must already
	 * exist.
	 */
	void parseFeed(String data) {
		XmlPullParser parser = Xml.newPullParser();
		int type;
		FeedEntry item = null;

		try {
			parser.setInput(new StringReader(data));
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		try {
			for (type = parser.getEventType();
					type != XmlPullParser.END_DOCUMENT;
					type = parser.next()) {
				String name;

				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					return;
				case XmlPullParser.START_TAG:
					name = parser.getName();

					if (name.equals("entry")) {
						// If a new entry starts while one is still open, the open one is saved
						// first, so an unclosed entry is kept.
						if (item != null) {
							this.entries.add(item);
						}
						item = new FeedEntry(this);
					} else if (name.equals("id")) {
						String val;
						int sStart;

						val = readText(parser);
						if (item != null) {
							item.fullId = new String(val);

							// Keeps the text after "entry:"; for example "urn:entry:42" gives
							// "42". If the id lacks "entry:", entryKey stays null.
							sStart = val.indexOf("entry:");
							if (sStart >= 0) {
								item.entryKey = new String(val.substring(sStart + 6));
							}
						}
					} else if (name.equals("title")) {
						String val;

						val = readText(parser);
						if (item != null) {
							item.title = new String(val);
						}
					} else if (name.equals("link")) {
						String val;
						/* search "href" */
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							name = parser.getAttributeName(i);
							if (name.equals("href")) {
								if (item != null) {
									val = new String(parser.getAttributeValue(i));
									item.link = val;
								}
							}
						}
					} else if (name.equals("content")) {
						String val;

						val = readText(parser);
						if (item != null) {
							item.content = new String(val);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equals("entry")) {
						if (item != null) {
							this.entries.add(item);
							// Resetting item here keeps the next "entry" start tag from adding the
							// same object a second time.
							item = null;
						}
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole response body into memory in 1024-byte chunks. It returns null if the task
	 * is cancelled or if any step throws, for example a malformed URL or an error status, which
	 * makes getInputStream throw.
	 */
	public static byte[] download(String urlstr, DownloadTask task) {
		URL url = null;
		byte[] buffer = new byte[1024];
		int len;
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			while(true) {
				len = is.read(buffer);
				// read returns -1 at end of stream; the loop also stops on 0.
				if(len <= 0)break;
				baos.write(buffer, 0, len);
				// Cancellation is checked after each chunk, so a cancel takes effect within one
				// read of up to 1024 bytes.
				if(task.isCancelled()) {
					is.close();
					conn.disconnect();
					return null;
				}
			}
			baos.close();
			is.close();
			is = null;
			conn.disconnect();
			conn = null;
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(conn != null)conn.disconnect();
				if(is != null)is.close();
				if(baos != null)baos.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onProgressCancelled() {
		if (activeTask != null) {
			// Passing true interrupts the background thread, and AsyncTask then runs
			// DownloadTask.onCancelled instead of onPostExecute.
			activeTask.cancel(true);
			activeTask = null;
		}
	}

	public void setOnEntryClickListener(LinkClickCallback l) {
		listener = l;
	}

	@Override
	public void onDialogCreated(ProgressDialogFragment f) {
		// Only the first dialog handed over is kept; later calls leave it in place.
		if(this.progressDialog == null) {
			this.progressDialog = f;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(execState == 0) {
			// The flag is set before the task starts, so a repeated onActivityCreated during the
			// same fetch does not launch a second task.
			execState = 1;
			entries = new ArrayList();

			if (siteVersion >= 60) {
				feedUrl = getString(R.string.mysite)
						+ "/" + getString(R.string.download_url1077)
						+ "/" + getString(R.string.download_atom);
			} else {
				feedUrl = getString(R.string.mysite)
						+ "/" + getString(R.string.download_url)
						+ "/" + getString(R.string.download_atom);
			}
			activeTask = new DownloadTask(this, this.getActivity());
			// "Param1" reaches fetchFeed, which does not read it.
			activeTask.execute(new String[]{"Param1"});
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved-state bundle takes precedence over the arguments, so the three values survive
		// recreation.
		Bundle args = savedInstanceState;
		if (args == null) {
			args = getArguments();
		}
		execState = args.getInt("mExec");
		tabIndex = args.getInt("id");
		siteVersion = args.getInt("user");
		this.setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first leaves only the items from fileselector_menu.
		menu.clear();
		inflater.inflate(R.menu.fileselector_menu, menu);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list;
		View view = null;
		try {
			view = inflater.inflate(R.layout.download_main, container, false);
			// The activity result starts as canceled, so leaving without a selection reports
			// RESULT_CANCELED.
			this.getActivity().setResult(FileSelectorActivity.RESULT_CANCELED);
			list = (ListView)view.findViewById(R.id.list);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setOnItemClickListener(new ItemClickListener(this));
		} catch (Exception e2) {
			e2.printStackTrace();
			// If inflation fails, the view is null, and DownloadTask.showResult's catch absorbs
			// the failure when getView() is used.
			view = null;
		}
		return view;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menuItemClose:
			this.getActivity().finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume() {
		super.onResume();
		((FileSelectorActivity)this.getActivity()).selectTab(tabIndex);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the same three keys that onCreate reads back.
		savedInstanceState.putInt("mExec", execState);
		savedInstanceState.putInt("id", tabIndex);
		savedInstanceState.putInt("user", siteVersion);
		// call superclass method to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
	}

}
