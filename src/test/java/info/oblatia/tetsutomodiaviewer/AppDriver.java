package info.oblatia.tetsutomodiaviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import info.oblatia.tetsutomodiaviewer.billing.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user would: the launcher start, the EULA, files picked in the file selector. */
class AppDriver {
	static ActivityController<MainActivity> launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("info.oblatia.tetsutomodiaviewer", MainActivity.class.getName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** First start: the EULA shows and the user accepts it. */
	static MainActivity startAccepted() {
		IabHelper.setPaidForTest(false);
		return accept(launch().get());
	}

	static MainActivity accept(MainActivity activity) {
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		return activity;
	}

	/**
	 * The state a paid no-ads purchase leaves: the billing stand-in answers paid (its test-only
	 * call), the app's own inventory check raises the level and restarts, and the next start runs
	 * at that level.
	 */
	static MainActivity startPaid() {
		IabHelper.setPaidForTest(true);
		ActivityController<MainActivity> first = launch();
		accept(first.get());
		waitFor(first.get()::isFinishing);
		first.pause().stop().destroy();
		return launch().get();
	}

	static void clickDialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Copies a test file (src/test/resources/files) into the app's data folder. */
	static File dataFile(MainActivity activity, String name) throws Exception {
		File file = new File(activity.getDataPath(), name);
		try (InputStream in = AppDriver.class.getResourceAsStream("/files/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * The front screen's open button starts the file selector; the file picked in its local tab
	 * comes back to MainActivity (request 1119, mode 0).
	 */
	static void pickLocalFile(MainActivity activity, File file) {
		activity.findViewById(R.id.open_button).performClick();
		Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra("mode", 0).putExtra("filename", file.getPath());
		shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, data);
		waitFor(() -> !busy() && (activity.getSupportFragmentManager().findFragmentByTag("TETSUTOMO") != null
				|| ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** A background task's progress dialog is showing. */
	static boolean busy() {
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	static TimetableFragment timetable(MainActivity activity) {
		return (TimetableFragment) activity.getSupportFragmentManager().findFragmentByTag("TETSUTOMO");
	}

	/** Runs the main looper and lets background tasks finish until the condition holds (10 s at most). */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}
}
