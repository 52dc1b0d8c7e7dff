/*
 * Runs the file selector's Dropbox tab against a temporary folder that the app reads as the
 * account through the system property dropbox.root. Before each test, the static DropboxSession
 * state is reset, so the first start signs in again. openDropboxTab must run first: it fills the
 * controller and activity fields that dir(), list(), rows(), click() and shownPath() read. click
 * waits until the selector finishes or a new DirectoryFragment has finished its listing, so the
 * row assertions after it always see a complete list.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AndroidAuthSession;

import info.oblatia.tetsutomodiaviewer.billing.IabHelper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Dropbox tab of the file selector on a folder standing for the account (dropbox.root), and opening a file from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropboxTest {
	/**
	 * A new folder for each test, removed afterwards; its root becomes dropbox.root in account().
	 */
	@Rule
	public TemporaryFolder account = new TemporaryFolder();
	/**
	 * These fields are set by openDropboxTab, and its second call in openFromDropbox overwrites
	 * all five.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity activity;
	private Intent selectorIntent;
	private ActivityController<FileSelectorActivity> selectorController;
	private FileSelectorActivity selector;

	/** The account: two timetables, a text file, sub/deeper/ with a .ttd and sub/ with a .dia; a fresh process (no session yet). */
	@Before
	public void account() throws Exception {
		// sub/inner.dia and sub/deeper/old.ttd are both copies of sample.dia, so their listed size
		// is asserted with the same dia length.
		copy("sample.dia", "sample.dia");
		copy("sample.oud", "sample.oud");
		copy("sample.dia", "sub/inner.dia");
		copy("sample.dia", "sub/deeper/old.ttd");
		Files.write(new File(account.getRoot(), "notes.txt").toPath(), "notes".getBytes());
		// An empty folder that browseDropbox deletes after listing it, to reach the read error.
		new File(account.getRoot(), "gone").mkdir();
		// Set before any activity starts, so the app's Dropbox access reads this folder.
		System.setProperty("dropbox.root", account.getRoot().getPath());
		// Clearing the static API and loading an empty Bundle drops any session a previous test
		// left, so openDropboxTab's first call performs the sign-in that browseDropbox checks.
		DropboxSession.dropboxApi = null;
		DropboxSession.loadFromBundle(new Bundle());
	}

	private void copy(String resource, String path) throws Exception {
		File file = new File(account.getRoot(), path);
		// Creates sub/ and sub/deeper/ for nested targets; for a root file the folder already
		// exists.
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/files/" + resource)) {
			Files.copy(in, file.toPath());
		}
	}

	/** The state AppDriver.startPaid leaves (level 50, the Dropbox button shown), keeping the controller. */
	private static ActivityController<MainActivity> startPaid() {
		// The paid flag is set before the first launch, so that start already sees it.
		IabHelper.setPaidForTest(true);
		ActivityController<MainActivity> first = AppDriver.launch();
		// Accepting on the first start finishes that activity; it is then torn down and a second
		// start returns the paid front screen.
		AppDriver.accept(first.get());
		AppDriver.waitFor(first.get()::isFinishing);
		first.pause().stop().destroy();
		return AppDriver.launch();
	}

	/** Front screen's Dropbox button → the file selector's Dropbox tab, listed. */
	private void openDropboxTab(ActivityController<MainActivity> started) {
		main = started;
		activity = main.get();
		activity.findViewById(R.id.dropbox_button).performClick();
		// Robolectric only records the started intent, so the selector is built by hand and any
		// result it sets must be passed back with receiveResult.
		selectorIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		selectorController = Robolectric.buildActivity(FileSelectorActivity.class, selectorIntent).setup();
		selector = selectorController.get();
		// execState 0 marks the listing task as done.
		AppDriver.waitFor(() -> dir().execState == 0);
	}

	private DirectoryFragment dir() {
		return (DirectoryFragment) selector.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private ListView list() {
		return (ListView) dir().getView().findViewById(R.id.dropbox_listview);
	}

	/** The rows as kind (0 parent, 1 folder, 2 file), name shown (the path for the parent row) and size. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		// With no adapter yet, the loop is skipped and the result is an empty list, as after the
		// read error.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ListEntry e = (ListEntry) adapter.getItem(i);
			// The parent row is skipped because its view shows no name (see the recycling check in
			// browseDropbox); every other row must show exactly its entry name.
			if (e.type != 0) assertEquals(e.getName(), ((TextView) adapter.getView(i, null, list()).findViewById(R.id.text_file_name)).getText().toString());
			rows.add(e.type + " " + e.getName() + " " + e.getSize());
		}
		return rows;
	}

	private void click(String name) {
		ListView list = list();
		DirectoryFragment old = dir();
		// Rows are matched by entry name, so for the parent row the caller passes the path it
		// shows, such as "/" or "/sub/".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ListEntry) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// && binds before ||: done when a file pick finishes the selector, or when a
				// different fragment has replaced the old one and finished its listing.
				AppDriver.waitFor(() -> selector.isFinishing() || dir() != old && dir().execState == 0);
				return;
			}
		}
		fail("no row " + name + " in " + rows());
	}

	private String shownPath() {
		return ((TextView) selector.findViewById(R.id.dropbox_textview)).getText().toString();
	}

	@Test
	public void browseDropbox() throws Exception {
		openDropboxTab(startPaid());
		// Expected sizes come from the copied files, not fixed numbers.
		long dia = new File(account.getRoot(), "sample.dia").length(), oud = new File(account.getRoot(), "sample.oud").length();
		// Folders and files are mixed in name order, and folders report size 0.
		assertEquals(Arrays.asList("1 gone 0", "2 sample.dia " + dia, "2 sample.oud " + oud, "1 sub 0"), rows());

		// The app's own sign-in ran: the session is linked and its tokens are stored encrypted.
		AndroidAuthSession session = (AndroidAuthSession) DropboxSession.dropboxApi.getSession();
		assertTrue(session.isLinked());
		SharedPreferences prefs = selector.getSharedPreferences("prefs", 0);
		String stored = prefs.getString("common_db_akn", null);
		// The stored value must differ from the token yet decrypt to it through PasswordCipher.
		assertNotEquals(session.getAccessTokenPair().key, stored);
		assertEquals(session.getAccessTokenPair().key, PasswordCipher.decrypt(selector, stored));

		click("sub");
		assertEquals("/sub", shownPath());
		// Below the root, a parent row of kind 0 comes first, named by the path it leads to.
		assertEquals(Arrays.asList("0 / 0", "1 deeper 0", "2 inner.dia " + dia), rows());
		ListAdapter a = list().getAdapter();
		// Building the up row from a folder row's recycled view must clear the name that view
		// showed.
		assertEquals("up row recycled from a folder's row", "", ((TextView) a.getView(0, a.getView(1, null, list()), list()).findViewById(R.id.text_file_name)).getText().toString());
		click("deeper");
		// Two levels down, the parent row is named "/sub/", with a trailing slash, unlike the
		// "/sub" path shown after entering sub from the root.
		assertEquals(Arrays.asList("0 /sub/ 0", "2 old.ttd " + dia), rows());
		click("/sub/");
		assertEquals("/sub/", shownPath());
		assertEquals(Arrays.asList("0 / 0", "1 deeper 0", "2 inner.dia " + dia), rows());
		click("/");
		assertEquals("/", shownPath());
		assertEquals(4, rows().size());

		// A folder that can no longer be read (gone since the listing) shows the app's Dropbox error.
		new File(account.getRoot(), "gone").delete();
		click("gone");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(selector.getString(R.string.dropbox_error), shadowOf(error).getTitle().toString());
		assertEquals(selector.getString(R.string.dropbox_cannotread), shadowOf(error).getMessage().toString());
		// After the error the list shows no rows, not even a parent row.
		assertTrue(rows().isEmpty());
	}

	/** On a later start in the same process (the app left with Back, its session unlinked), the Dropbox pick opens in the timetable screen. */
	@Test
	public void openFromDropbox() throws Exception {
		openDropboxTab(startPaid());
		// No @Before runs between the two starts, so the static session from the first start is
		// still held; the token is kept to compare after the restart.
		String token = ((AndroidAuthSession) DropboxSession.dropboxApi.getSession()).getAccessTokenPair().key;
		selectorController.pause().stop().destroy();
		main.pause().stop().destroy();
		openDropboxTab(AppDriver.launch());
		assertEquals(token, ((AndroidAuthSession) DropboxSession.dropboxApi.getSession()).getAccessTokenPair().key);
		click("sample.dia");
		assertTrue(selector.isFinishing());
		ShadowActivity s = shadowOf(selector);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		// The size is returned as a string extra holding the file's length in bytes.
		assertEquals(String.valueOf(new File(account.getRoot(), "sample.dia").length()), s.getResultIntent().getStringExtra("size"));
		selectorController.pause().stop().destroy();
		// The selector's result is handed to the front screen by hand, as Robolectric does not
		// deliver it.
		shadowOf(activity).receiveResult(selectorIntent, s.getResultCode(), s.getResultIntent());
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		StationTimeTable t = AppDriver.timetable(activity).getDiaData();
		assertEquals(5, t.stops.size());
		// For a Dropbox file, the timetable's station name is the path inside the account.
		assertEquals("/sample.dia", t.stationName);
		assertFalse(t.displayOutbound.isEmpty());
		StartApp.capture(activity, "11-dropbox-open");
	}
}
