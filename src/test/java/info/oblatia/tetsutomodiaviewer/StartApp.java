/*
 * Launches MainActivity with a launcher intent and saves a PNG of the screen it shows. capture()
 * is also called by other tests to save named screens.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches MainActivity as the launcher does and writes what the
 * screen shows to target/screens/start.png. Not part of the test suite (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The launcher action and category give the activity the same intent as a start from the
		// home screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("info.oblatia.tetsutomodiaviewer", MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("Screen written to " + capture(activity, "start"));
	}

	/** Draws the activity's window, then its dialogs centred (other activities' windows left out), into target/screens/NAME.png. */
	static File capture(Activity activity, String name) throws Exception {
		// Runs pending main-looper work so layout and any dialogs are in place before drawing.
		ShadowLooper.idleMainLooper();
		View main = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		main.draw(canvas);
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			// Skips the activity's own window and any other base application windows, which belong
			// to other activities.
			if (window == main || params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) continue;
			// A half-transparent black layer goes under each dialog, so stacked dialogs darken
			// what lies beneath them step by step.
			canvas.drawColor(0x80000000);
			int save = canvas.save();
			// Centres the dialog. For example, a 1080-pixel-wide bitmap and an 800-pixel-wide
			// dialog give an x offset of 140.
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restoreToCount(save);
		}
		File file = new File("target/screens/" + name + ".png");
		// The path is relative to the working directory, and the folders are made if missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}
}
