/*
 * Robolectric tests of the app's network jobs: the download list, feed parsing, the update check,
 * the crash report upload and activation. Each runs against a local HTTP server that serves the
 * files in a temporary directory. The server starts once for the class and stops after it. Every
 * test first empties the directory, then writes the files the server should return with siteFile
 * or siteText before it drives the app. Each test also swaps the default uncaught-exception
 * handler for one that does nothing and restores it afterwards, so the crashes that crash() throws
 * on purpose go no further. openDownloads, updatePrompt and crash hold the multi-step UI sequences
 * that the tests share.
 */
package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import site.SiteStandIn;

/**
 * The jobs that talk to the maker's site, run against the site stand-in (stubs/site). The app's
 * mysite string names http://localhost:8642, so the stand-in is started on that port, waiting for
 * it while another run holds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteTest {
	/**
	 * Other runs on the same machine may hold this fixed port, so startServer keeps retrying the
	 * bind instead of failing at once.
	 */
	static final int PORT = 8642;
	/**
	 * Files written here are what the server returns, and uploads land here too:
	 * crashReportSentOrIgnored reads error-reports.txt from this directory.
	 */
	static File site;
	/**
	 * Replaced on each startServer call; downloadErrorsAndRetry stops it and starts it again in
	 * the middle of a test.
	 */
	static HttpServer server;
	/**
	 * Holds the handler from clearSite until restoreHandler puts it back.
	 */
	Thread.UncaughtExceptionHandler savedHandler;

	@BeforeClass
	public static void startSite() throws Exception {
		// One directory serves the whole class; clearSite empties it before every test rather than
		// making a new one.
		site = Files.createTempDirectory("site-standin").toFile();
		startServer();
	}

	static void startServer() throws Exception {
		// Retries every 500 ms for up to 120 000 ms, which is about 240 tries. Only a
		// BindException is retried, so any other start failure ends at once. Once the deadline has
		// passed, the last BindException is rethrown.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				server = SiteStandIn.start(PORT, site);
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(500);
			}
		}
	}

	@AfterClass
	public static void stopSite() {
		// Null if startServer never succeeded; stop(0) waits no time for exchanges still open.
		if (server != null) server.stop(0);
	}

	@Before
	public void clearSite() {
		// Empties only the top level, which is the only place siteFile and siteText write.
		for (File f : site.listFiles()) f.delete();
		// Saved before it is replaced so that restoreHandler can return the runner's own handler.
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The system's handler that CrashLogHandler passes the crash on to (Android always has one).
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
	}

	@After
	public void restoreHandler() {
		// Puts the saved handler back so that later test classes do not inherit the no-op one.
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/**
	 * Copies the classpath resource /files/NAME into the site directory, overwriting any file of
	 * the same name.
	 */
	static void siteFile(String name) throws Exception {
		try (InputStream in = SiteTest.class.getResourceAsStream("/files/" + name)) {
			Files.copy(in, new File(site, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Writes the text as UTF-8 and replaces any earlier contents; used for verinfo.json, whose
	 * contents change between steps of one test.
	 */
	static void siteText(String name, String text) throws Exception {
		Files.write(new File(site, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Front download button → the file selector's download tab, its list read from the site. */
	static FileSelectorActivity openDownloads(MainActivity activity, Intent[] started) {
		// The button must start the selector for a result. started[0] keeps that intent so the
		// caller can later hand the selector's result back through receiveResult.
		activity.findViewById(R.id.download_button).performClick();
		started[0] = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Robolectric records the start but does not create the activity, so the selector is built
		// here from the recorded intent. The wait ends when DownloadFragment.activeTask clears,
		// which covers both a successful read of the list and a failed one.
		FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, started[0]).setup().get();
		AppDriver.waitFor(() -> DownloadFragment.activeTask == null);
		return selector;
	}

	static String rowText(ListView list, int row) {
		// Builds a new row view from the adapter instead of reading on-screen children, so it
		// works before the list has laid out.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.text_file_name)).getText().toString();
	}

	static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void downloadListOpensPickedFile() throws Exception {
		siteFile("sample.dia");
		siteFile("sample.oud");
		MainActivity activity = AppDriver.startAccepted();
		Intent[] started = new Intent[1];
		FileSelectorActivity selector = openDownloads(activity, started);
		ListView list = (ListView) selector.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("sample.dia", rowText(list, 0));
		assertEquals("sample.oud", rowText(list, 1));

		// A tap on row 0 finishes the selector with a result. The test passes that result to
		// MainActivity itself, because Robolectric does not deliver results between activities.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(selector.isFinishing());
		shadowOf(activity).receiveResult(started[0], shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// The picked sample.dia has to open as a WinDIA timetable with five stops.
		AppDriver.waitFor(() -> AppDriver.timetable(activity) != null);
		StationTimeTable table = AppDriver.timetable(activity).getDiaData();
		assertEquals(FileFormat.WinDIA, table.currentTable);
		assertEquals(5, table.stops.size());
	}

	@Test
	public void feedEntryKeyIsTheTextAfterItsMarker() {
		DownloadFragment feed = new DownloadFragment();
		// parseFeed adds to entries, so the list is created first.
		feed.entries = new ArrayList();
		// The first id, "entry:1234", yields the key "1234". The second id, "urn:site:7", lacks
		// that marker, so its key stays null.
		feed.parseFeed("<feed><entry><id>entry:1234</id></entry><entry><id>urn:site:7</id></entry></feed>");
		assertEquals("1234", ((FeedEntry) feed.entries.get(0)).entryKey);
		assertNull(((FeedEntry) feed.entries.get(1)).entryKey);
	}

	@Test
	public void downloadErrorsAndRetry() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		// No network: only the app's internet error, no selector.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be put back once the offline check is done.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.download_button).performClick();
		// The missing network is caught before any activity starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.errmsg_internet), latestMessage());
		shadowOf(cm).setActiveNetworkInfo(network);

		// An empty list shows the empty view; a tap on it reads the list again.
		Intent[] started = new Intent[1];
		FileSelectorActivity selector = openDownloads(activity, started);
		ListView list = (ListView) selector.findViewById(R.id.list);
		View empty = selector.findViewById(R.id.empty);
		// An empty listing leaves the adapter unset rather than giving an empty one.
		assertNull(list.getAdapter());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(selector.getString(R.string.download_empty), ((TextView) empty).getText().toString());
		// Added after the first read, so only the re-read that the tap starts can show it.
		siteFile("sample.dia");
		empty.performClick();
		AppDriver.waitFor(() -> DownloadFragment.activeTask == null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("sample.dia", rowText(list, 0));
		selector.finish();

		// Unreachable site: the download error, then a tap retries once the site is back.
		server.stop(0);
		// The finally block restarts the server even if an assertion fails, because the rest of
		// this test and later tests need it.
		try {
			selector = openDownloads(activity, started);
			assertEquals(selector.getString(R.string.download_cannotread), latestMessage());
			empty = selector.findViewById(R.id.empty);
			assertEquals(View.VISIBLE, empty.getVisibility());
		} finally {
			startServer();
		}
		// sample.dia is still in the site directory from the step above, so the retry lists it.
		empty.performClick();
		AppDriver.waitFor(() -> DownloadFragment.activeTask == null);
		list = (ListView) selector.findViewById(R.id.list);
		assertEquals("sample.dia", rowText(list, 0));
	}

	/**
	 * A start with the last check a week old asks the site in the background; the prompt shows on
	 * that start if the answer came first, else when the user comes back to the app.
	 */
	static DialogFragment updatePrompt(MainActivity activity) {
		// Writes the update check's last time eight days back, launches again, and waits for the
		// check to store a newer time. It then cycles the activity through stop and restart, so a
		// prompt whose answer came too late for the first start shows on the return. Returns the
		// UpdateDialog fragment, or null when no prompt was raised.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The last check made eight days before the app's own clock time it stored.
		long aged = prefs.getLong("common_vertime", 0) - 8L * 24 * 3600 * 1000;
		// commit() writes at once, so the launch below reads the aged time.
		prefs.edit().putLong("common_vertime", aged).commit();
		ActivityController<MainActivity> checking = AppDriver.launch();
		// A stored time later than aged shows the background check has finished.
		AppDriver.waitFor(() -> prefs.getLong("common_vertime", 0) > aged);
		checking.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		return (DialogFragment) checking.get().getSupportFragmentManager().findFragmentByTag("UpdateDialog");
	}

	@Test
	public void updatePromptWarnsOrForces() throws Exception {
		MainActivity first = AppDriver.startAccepted();
		// Not above versionCode 1: no prompt.
		siteText("verinfo.json", "{\"apps\":[{\"TYPE\":\"1\",\"WARN\":\"1\",\"FORCE\":\"0\"}]}");
		assertNull(updatePrompt(first));

		// WARN of 2 is above versionCode 1, so a warning appears; its OK button closes the prompt
		// and keeps the app open.
		siteText("verinfo.json", "{\"apps\":[{\"TYPE\":\"1\",\"WARN\":\"2\",\"FORCE\":\"0\"}]}");
		DialogFragment warn = updatePrompt(first);
		assertNotNull(warn);
		assertEquals(first.getString(R.string.update_info_warn), latestMessage());
		Activity host = warn.getActivity();
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(host.isFinishing());
		assertFalse(warn.isAdded());

		// FORCE of 2 raises the forced prompt, and its OK button finishes the host activity.
		siteText("verinfo.json", "{\"apps\":[{\"TYPE\":\"1\",\"WARN\":\"0\",\"FORCE\":\"2\"}]}");
		DialogFragment force = updatePrompt(first);
		assertNotNull(force);
		assertEquals(first.getString(R.string.update_info_force), latestMessage());
		// Also saves this screen as target/screens/12-update-force.png.
		StartApp.capture(force.getActivity(), "12-update-force");
		host = force.getActivity();
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.isFinishing());
	}

	static File crash(MainActivity activity, String message) throws Exception {
		// Throws on a new thread and joins it, so the uncaught exception has passed through the
		// installed handlers before the method returns. Returns the path where the crash log is
		// expected: errorlog.txt in the app's files directory.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join();
		return new File(activity.getFilesDir(), "errorlog.txt");
	}

	@Test
	public void crashReportSentOrIgnored() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		// Where the server leaves an uploaded report.
		File reports = new File(site, "error-reports.txt");

		assertTrue(crash(activity, "first crash").isFile());
		// The next launch finds the log and asks whether to send it.
		MainActivity next = AppDriver.launch().get();
		assertNotNull(next.getSupportFragmentManager().findFragmentByTag("ErrorReportDialog"));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertNull(next.getSupportFragmentManager().findFragmentByTag("ErrorReportDialog"));
		// Gives any upload 300 ms to arrive, so the check below would catch a report sent after
		// the user declined.
		Thread.sleep(300);
		assertFalse(reports.exists());

		// The report must hold only this second crash, which shows that the declined first log was
		// dropped.
		crash(next, "second crash");
		MainActivity third = AppDriver.launch().get();
		assertNotNull(third.getSupportFragmentManager().findFragmentByTag("ErrorReportDialog"));
		AppDriver.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		File upload = new File(third.getFilesDir(), "errorlog_upload.txt");
		// errorlog_upload.txt going away marks the upload as finished.
		AppDriver.waitFor(() -> !upload.exists());
		String report = new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("platform: Android"));
		assertTrue(report, report.contains("java.lang.IllegalStateException: second crash"));
		assertFalse(report, report.contains("first crash"));
	}

	@Test
	public void activationRefusedLeavesLevel() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		// Kept so the test can show that a refused activation leaves the level unchanged.
		int level = MainActivity.getLevel();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The Activation item stays hidden before each of five About clicks and shows after the
		// fifth.
		for (int i = 0; i < 5; i++) {
			assertFalse(menu.findItem(R.id.menuItemActivation).isVisible());
			shadowOf(activity).clickMenuItem(R.id.menuItemAbout);
		}
		assertTrue(menu.findItem(R.id.menuItemActivation).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menuItemActivation);
		ShadowLooper.idleMainLooper();
		FrontFragment front = (FrontFragment) activity.getSupportFragmentManager().findFragmentByTag("FRONT");
		ActivateDialog dialog = (ActivateDialog) front.getChildFragmentManager().findFragmentByTag("ActivateDialog");
		EditText id = (EditText) dialog.dialogView.findViewById(R.id.activation_id);
		EditText code = (EditText) dialog.dialogView.findViewById(R.id.activation_code);
		View ok = dialog.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The OK button stays disabled until both fields are accepted. A 16-character code passes
		// and 15 characters fail. The id 12345678 is refused and 13000000 is accepted.
		assertFalse(ok.isEnabled());
		code.setText("ABCDEFGHIJKLMNOP");
		id.setText("12345678");
		assertFalse(ok.isEnabled());
		id.setText("13000000");
		assertTrue(ok.isEnabled());
		code.setText("ABCDEFGHIJKLMNO");
		assertFalse(ok.isEnabled());
		code.setText("ABCDEFGHIJKLMNOP");
		assertTrue(ok.isEnabled());

		// After the request the id is stored in common_common0. The level, common_common2 and the
		// EULA flag keep their values, and the same front fragment stays in place.
		ok.performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		AppDriver.waitFor(() -> front.progressDialog == null && prefs.contains("common_common0"));
		assertEquals("13000000", prefs.getString("common_common0", ""));
		// Takes the last ProgressDialog shown, which is the one this request opened.
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
		assertFalse(progress.isShowing());
		assertEquals(level, MainActivity.getLevel());
		assertFalse(prefs.getBoolean("common_common2", false));
		assertFalse(prefs.getBoolean("common_eulaeulaeula", false));
		assertFalse(activity.isFinishing());
		assertSame(front, activity.getSupportFragmentManager().findFragmentByTag("FRONT"));
	}
}
