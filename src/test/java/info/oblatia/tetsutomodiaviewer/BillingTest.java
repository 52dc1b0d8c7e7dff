package info.oblatia.tetsutomodiaviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import info.oblatia.tetsutomodiaviewer.billing.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The store's answers (billing stand-in) as the app's own listeners take them: at start and on the no-ads purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest {

	/** The ad placeholder leads main_view and the front screen has its "Remove ads" button. */
	static boolean showsAds(MainActivity activity) {
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.main_view);
		boolean ads = main.getChildAt(0) instanceof TextView
				&& activity.getString(R.string.ads_placeholder).contentEquals(((TextView) main.getChildAt(0)).getText());
		assertEquals(ads, activity.findViewById(R.id.ads_button) != null);
		return ads;
	}

	/** The activity finishes and, once destroyed, relaunches the app (MainActivity.relaunchApp); the next start follows. */
	static MainActivity restart(ActivityController<MainActivity> c) {
		AppDriver.waitFor(c.get()::isFinishing);
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null);
		c.pause().stop().destroy();
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		return AppDriver.launch().get();
	}

	@Test
	public void billingAtStartLeavesUnpaidUserWithAds() throws Exception {
		MainActivity activity = AppDriver.startAccepted();
		assertFalse(activity.isFinishing());
		assertFalse(MainActivity.hasLicense);
		assertTrue(MainActivity.getLevel() < 40);
		assertTrue(showsAds(activity));
		StartApp.capture(activity, "10-unpaid-start");
	}

	@Test
	public void noAdsPurchase() throws Exception {
		IabHelper.setPaidForTest(false);
		ActivityController<MainActivity> c = AppDriver.launch();
		MainActivity activity = AppDriver.accept(c.get());
		int level = MainActivity.getLevel();
		activity.findViewById(R.id.ads_button).performClick();
		AppDriver.waitFor(() -> true);
		assertFalse(activity.isFinishing());
		assertEquals(level, MainActivity.getLevel());
		assertTrue(showsAds(activity));

		IabHelper.setPaidForTest(true);
		activity.findViewById(R.id.ads_button).performClick();
		MainActivity next = restart(c);
		assertEquals(50, MainActivity.getLevel());
		assertFalse(next.isFinishing());
		assertFalse(showsAds(next));
		StartApp.capture(next, "10-after-purchase");
	}

	/** The inventory at start decides: a purchase found raises the level and restarts; one refunded drops it and restarts. */
	@Test
	public void inventoryAtStartChangesLevelAndRestarts() throws Exception {
		IabHelper.setPaidForTest(true);
		ActivityController<MainActivity> first = AppDriver.launch();
		AppDriver.accept(first.get());
		MainActivity paid = restart(first);
		assertEquals(50, MainActivity.getLevel());
		assertFalse(paid.isFinishing());
		assertFalse(showsAds(paid));

		IabHelper.setPaidForTest(false);
		MainActivity after = restart(AppDriver.launch());
		AppDriver.waitFor(() -> true);
		assertFalse(after.isFinishing());
		assertTrue(MainActivity.getLevel() < 40);
		assertTrue(showsAds(after));
	}
}
