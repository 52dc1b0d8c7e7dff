/*
 * Main screen activity for a train timetable viewer: it works out a numeric user level from stored
 * preferences, prepares the storage folders and billing, and swaps the visible fragment inside one
 * container. A headless fragment tagged TIMETABLE holds the loaded timetable, and the file
 * selector and preference screens report back through onActivityResult by request code. onCreate
 * sets up the static state first, and setupUi builds the UI only once eula2Accepted is set; a
 * crash report found in onCreate is shown later in onStart. The static level checks let other
 * classes read the level without holding this activity, and onDestroy releases the Dropbox
 * session, billing and history.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;

/**
 * Static fields keep state that outlives one instance, such as the user level and exit flag, while
 * instance fields hold per-screen paths, snapshots and helpers.
 */
public class MainActivity extends ActionBarActivity {

	/* class members */

	private static boolean exitPending;
	/**
	 * Set only by detectSpecialDevice and reset in onCreate; read through isSpecialDevice.
	 */
	private static boolean specialDevice;
	
	/**
	 * Higher values unlock more. onCreate picks a starting value, and setupUi may lower it to 10
	 * or 9; the is...Level methods compare against fixed thresholds.
	 */
	static int userLevel;
	/**
	 * Holds the value from AppUtils.getBillingKey, which initBilling hands to IabHelper, so it
	 * must be assigned before setupUi runs.
	 */
	private static String storageRoot;
	/**
	 * Created in onCreate and set to null in onDestroy, so any reader must allow for null.
	 */
	static Toast exitToast;
	/**
	 * Same lifetime as exitToast: built in onCreate, dropped in onDestroy.
	 */
	public static Runnable moveToBackTask;
	
	/**
	 * Both are cleared in onCreate before the level chain sets them again, so old values never
	 * carry over to a new instance.
	 */
	static boolean hasLicense = false;
	static boolean licenseOverride = false;
	/**
	 * Counter shared by all callers; it starts at 5 and is set back to 5 in onCreate and onPause.
	 */
	private static int retries = 5;
	
	/**
	 * Never goes below zero, so after five calls noRetriesLeft stays true until resetRetries.
	 */
	public static void decrementRetries()
	{
		if (retries > 0) retries--;
	}
	
	/**
	 * Restores the full budget of five; called from onCreate and onPause.
	 */
	public static void resetRetries()
	{
		retries = 5;
	}
	
	/**
	 * True once decrementRetries has been called five times since the last reset.
	 */
	public static boolean noRetriesLeft()
	{
		return retries <= 0;
	}
	
	/* instance members */

	private String dataPath;
	/**
	 * Null when external storage was not mounted in createStorageDirs, like dataPath.
	 */
	private String favoritesPath;

    /**
     * Set when an activity restart is done by finishing, so onDestroy knows to relaunch the app.
     */
    boolean restartPending;

    /**
     * Created in initBilling and disposed in releaseBilling; null before setup and after
     * onDestroy, which requestNoAds checks.
     */
    info.oblatia.tetsutomodiaviewer.billing.IabHelper iabHelper;
    /**
     * Inventory listener kept on the activity so billing code can query ownership of the no-ads
     * item.
     */
    info.oblatia.tetsutomodiaviewer.billing.QueryInventoryFinishedListener authListener = new NoAdsInventoryListener(this);
	/**
	 * Receives the result of the purchase flow started by requestNoAds.
	 */
	private info.oblatia.tetsutomodiaviewer.billing.OnIabPurchaseFinishedListener purchaseListener = new NoAdsPurchaseListener(this);

	/**
	 * Built in setupUi, cleared and nulled in onDestroy, so getHistory returns null until the UI
	 * is set up.
	 */
	private HistoryManager history;
	/**
	 * These four flags snapshot the station timetable options when the preference screen opens, so
	 * onActivityResult can tell which of them changed.
	 */
	private boolean showPass;
	private boolean showArrival;
	private boolean showPassLines;
	private boolean showArrivalLines;
	/**
	 * Background color at the time preferences opened; compared afterwards to decide whether the
	 * timetable view must redraw its colors.
	 */
	private int currentColor;
	/**
	 * Crash report text collected in onCreate; setupUi reads it to hold back automatic reopening,
	 * and onStart shows it and then empties it.
	 */
	private String pendingError;
	private File logFile;
	
	/**
	 * Returns the headless timetable fragment, adding an empty one under the TIMETABLE tag when
	 * none exists yet.
	 */
	private TimetableLoaderFragment ensureTimetable()
	{
		FragmentManager fm = getSupportFragmentManager();
		TimetableLoaderFragment timetable = (TimetableLoaderFragment)fm.findFragmentByTag("TIMETABLE");
		
		if (timetable == null) {
			timetable = TimetableLoaderFragment.newEmptyInstance();
			// commit() runs later, so the caller gets the new instance directly; looking it up by
			// tag at once could still return null.
			fm.beginTransaction().add(timetable, "TIMETABLE").commit();
		}
		
		return timetable;
	}
	
	/**
	 * Builds the data folder and its favorites subfolder on external storage, leaving both paths
	 * null if storage is not mounted or anything fails.
	 */
	private void createStorageDirs()
	{
		try {
			if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
				String base = Environment.getExternalStorageDirectory().toString();
				File extStorageDirPrivate = new File(base + "/" + getString(R.string.dir_data));
				// If the private data folder already exists the app folder goes inside it;
				// otherwise it sits at the storage root.
				if (extStorageDirPrivate.exists()) base = extStorageDirPrivate.getAbsolutePath();
				
				File f = new File(base + "/" + getString(R.string.dir_name));
				// mkdir makes one level only, which is enough because the parent was just checked
				// or is the storage root.
				if (!f.exists()) f.mkdir();
				dataPath = f.getAbsolutePath();
				
				f = new File(dataPath + "/" + getString(R.string.dir_favorites));
				if (!f.exists()) f.mkdir();
				favoritesPath = f.getAbsolutePath();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The setup result arrives asynchronously in StoreSetupListener, so iabHelper is not usable
	 * right after this returns.
	 */
	private void initBilling()
	{
		iabHelper = new info.oblatia.tetsutomodiaviewer.billing.IabHelper(this, storageRoot);
		iabHelper.startSetup(new StoreSetupListener(this));
	}
	
	/**
	 * Safe to call twice: the helper is disposed only when present and then always nulled.
	 */
	private void releaseBilling()
	{
		if (iabHelper != null) iabHelper.dispose();
		iabHelper = null;
	}

	/**
	 * Decides that local data is stale when the favorites folder was last modified more than the
	 * limit below ago.
	 */
	private boolean isDataStale()
	{
        boolean result = false;

    	try {
            Time now = new Time();
            now.setToNow();
            long current = now.toMillis(false);
            long favoritesDate = 0;
			// If favoritesPath is still null, new File throws, the catch logs it and the result
			// stays false.
			File favorites = new File(favoritesPath);
			// A missing folder leaves the date at 0, and the check below then never reports stale
			// data.
			if (favorites.exists()) favoritesDate = favorites.lastModified();
			// about 15.3 days
			if (favoritesDate > 0 && (current - favoritesDate) > 1321032704L) result = true;
	    }
		catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return result;
	}
	
	/**
	 * Makes the front screen's buttons clickable again, for when a file selection ends without
	 * loading anything.
	 */
	private void refreshFront()
	{
		try {
			FragmentManager fm = getSupportFragmentManager();
			Fragment f = fm.findFragmentByTag("FRONT");
			if (f != null && f instanceof FrontFragment) {
				((FrontFragment)f).setButtonsClickable(true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the crash report dialog at most once: the tag lookup avoids a second copy, and the
	 * finally block empties the text whether or not showing worked.
	 */
	private void showPendingError()
	{
		try {
			if (!pendingError.equals("")) {
				FragmentManager fm = getSupportFragmentManager();
		        Fragment f = fm.findFragmentByTag("ErrorReportDialog");
				if (f == null) {
					ErrorReportDialog dialog = ErrorReportDialog.newInstance(pendingError);
					dialog.show(fm, "ErrorReportDialog");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			pendingError = "";
		}
	}
	
	/**
	 * Compares the installed version code with two stored thresholds and shows an update dialog,
	 * marking it forced when the forced threshold is passed.
	 */
	private void checkForUpdates()
	{
		try {
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			if (pref != null) {
				int wUpdate = pref.getInt("common_wupdate", 0);
				int fUpdate = pref.getInt("common_fupdate", 0);
				boolean dUpdate = pref.getBoolean("common_dupdate", false);
				
				PackageManager packageManager = getPackageManager();
	        	// If the package lookup fails the version stays 0, so any threshold above 0 asks
	        	// for an update.
	        	int version = 0;
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
					version = packageInfo.versionCode;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				boolean needUpdate = false;
				boolean needFupdate = false;
	        	// With version 12, common_wupdate 13 and common_dupdate true, the dialog is
	        	// optional; with common_fupdate 14 it becomes forced whatever common_dupdate
	        	// holds.
	        	if (version < wUpdate) needUpdate = dUpdate;
	        	if (version < fUpdate) {
	        		needUpdate = true;
	        		needFupdate = true;
	        	}
	        	
	        	if (needUpdate) {
					SharedPreferences.Editor editor = pref.edit();
					// Clearing the flag means an optional update prompt appears once and does not
					// return on later starts until something sets the flag again.
					editor.putBoolean("common_dupdate", false);
					editor.commit();
					
					FragmentManager fm = getSupportFragmentManager();
					Fragment f = fm.findFragmentByTag("UpdateDialog");
					// The tag check keeps a dialog restored after recreation from being shown
					// twice.
					if (f == null) {
						UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(needFupdate);
						dialog.show(fm, "UpdateDialog");
					}
	        	}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a default for each known key that is missing, leaving stored user choices untouched,
	 * and commits them all at once.
	 */
	private void initDefaultPrefs(SharedPreferences prefs)
	{
		Editor editor = prefs.edit();
		
		Time now = new Time();
		now.setToNow();
		long current = now.toMillis(false);

		if (!prefs.contains("diagram_mono")) editor.putBoolean("diagram_mono", false);
		if (!prefs.contains("diagram_hline")) editor.putBoolean("diagram_hline", false);
		if (!prefs.contains("diagram_fontsize")) editor.putString("diagram_fontsize", "12");
		if (!prefs.contains("diagram_interval")) editor.putString("diagram_interval", "2");
		if (!prefs.contains("diagram_thickline")) editor.putBoolean("diagram_thickline", false);
		if (!prefs.contains("diagram_trainnum")) editor.putString("diagram_trainnum", "2");
		if (!prefs.contains("diagram_trainame")) editor.putBoolean("diagram_trainame", true);
		if (!prefs.contains("diagram_threshold")) editor.putString("diagram_threshold", "60");
		// Unlike the keys around it, this one is also rewritten when stored as false, so after
		// this call it always reads true; the same holds for stationtimetable_seamless below.
		if (!prefs.contains("diagram_seamless") || !prefs.getBoolean("diagram_seamless", false)) editor.putBoolean("diagram_seamless", true);
		if (!prefs.contains("diagram_divisions")) editor.putString("diagram_divisions", "1");
		if (!prefs.contains("diagram_wideview")) editor.putBoolean("diagram_wideview", false);
		if (!prefs.contains("diagram_current_time")) editor.putString("diagram_current_time", "0");
		if (!prefs.contains("timetable_mono")) editor.putBoolean("timetable_mono", false);
		if (!prefs.contains("timetable_alltrain")) editor.putBoolean("timetable_alltrain", false);
		if (!prefs.contains("timetable_expandview")) editor.putBoolean("timetable_expandview", false);
		if (!prefs.contains("timetable_debugview")) editor.putBoolean("timetable_debugview", false);
		if (!prefs.contains("stationtimetable_mono")) editor.putBoolean("stationtimetable_mono", false);
		if (!prefs.contains("stationtimetable_interval")) editor.putString("stationtimetable_interval", "60");
		if (!prefs.contains("stationtimetable_arrivaldeparture")) editor.putBoolean("stationtimetable_arrivaldeparture", false);
		if (!prefs.contains("stationtimetable_seamless") || !prefs.getBoolean("stationtimetable_seamless", false)) editor.putBoolean("stationtimetable_seamless", true);
		if (!prefs.contains("stationtimetable_trainame")) editor.putBoolean("stationtimetable_trainame", false);
		if (!prefs.contains("stationtimetable_pass")) editor.putBoolean("stationtimetable_pass", false);
		if (!prefs.contains("stationtimetable_arrival")) editor.putBoolean("stationtimetable_arrival", false);
		if (!prefs.contains("stationtimetable_sec")) editor.putBoolean("stationtimetable_sec", false);
		if (!prefs.contains("stationtimetable_trainame_lines")) editor.putBoolean("stationtimetable_trainame_lines", false);
		if (!prefs.contains("stationtimetable_pass_lines")) editor.putBoolean("stationtimetable_pass_lines", false);
		if (!prefs.contains("stationtimetable_arrival_lines")) editor.putBoolean("stationtimetable_arrival_lines", false);
		if (!prefs.contains("stationtimetable_sec_lines")) editor.putBoolean("stationtimetable_sec_lines", false);
		if (!prefs.contains("privfile")) editor.putBoolean("privfile", false);
		if (!prefs.contains("common_switchpage")) editor.putString("common_switchpage", "0");
		if (!prefs.contains("is_black")) editor.putBoolean("is_black", false);
		if (!prefs.contains("dropbox_button")) editor.putBoolean("dropbox_button", false);
		if (!prefs.contains("dropbox_auth")) editor.putBoolean("dropbox_auth", false);
		if (!prefs.contains("restart")) editor.putBoolean("restart", false);
		if (!prefs.contains("common_gfilter")) editor.putBoolean("common_gfilter", false);
		if (!prefs.contains("hardware_acceleration")) editor.putBoolean("hardware_acceleration", false);
		// The first run stamps the current time here, which checkTrialExpiry later measures
		// against.
		if (!prefs.contains("common_time")) editor.putLong("common_time", current);
		if (!prefs.contains("common_fupdate")) editor.putInt("common_fupdate", 0);
		if (!prefs.contains("common_wupdate")) editor.putInt("common_wupdate", 0);
		if (!prefs.contains("common_dupdate")) editor.putBoolean("common_dupdate", false);
		if (!prefs.contains("common_cupdate")) editor.putLong("common_cupdate", 0);
		// Defaulting to now means startVersionCheck waits a full week after the first run before
		// its first check.
		if (!prefs.contains("common_vertime")) editor.putLong("common_vertime", current);
		
		if (!prefs.contains("ACCESS_KEY")) editor.remove("ACCESS_KEY");
		if (!prefs.contains("ACCESS_SECRET")) editor.remove("ACCESS_SECRET");
		
		editor.commit();
	}

	/**
	 * Builds the main UI after the EULA step: adjusts the level, then sets up layout, billing,
	 * ads, history and the timetable fragment, then opens the front screen on a fresh start.
	 */
	void setupUi(Bundle savedInstanceState, SharedPreferences pref)
	{
		try {
			initDefaultPrefs(pref);
			// Example: at level 20 with common_time eleven days ago, the level drops to 10.
			if (checkTrialExpiry(pref)) userLevel = 10;
			// Level 10 still counts as trial here, so an expired trial with stale favorites drops
			// further to 9.
			if (isTrialLevel() && isDataStale()) userLevel = 9;
			// Levels 10 and below get the fixed diagram settings written back on every setup.
			if (isBasicLevel()) resetDiagramPrefs(pref);

			// initDefaultPrefs ran first, so common_vertime exists before the weekly version check
			// reads it.
			startVersionCheck(pref);
			detectSpecialDevice();

			setContentView(R.layout.main);
			// Must come after setContentView and after onCreate set storageRoot, which IabHelper
			// receives.
			initBilling();
			
		    ActionBar actionBar = getSupportActionBar();
		    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		    actionBar.setDisplayShowHomeEnabled(true);
		    actionBar.setDisplayShowTitleEnabled(true);
		    
		    // Below level 40 an ads layout is put at the top of the main view.
		    if (!isPremiumLevel()) {
		    	ViewGroup root = (ViewGroup) findViewById(R.id.main_view);
				View layout = getLayoutInflater().inflate(R.layout.ads_view, null);
				root.addView(layout, 0);
		    }
		    
	    	history = new HistoryManager(15, pref);
		    
			TimetableLoaderFragment timetable = findTimetableFragment();
			// After recreation the headless timetable fragment can survive without its data. The
			// fragments tied to it are removed in one transaction before the reload, so none of
			// them shows a null timetable. A fragment that never had a file has nothing to reload.
			if (savedInstanceState != null && timetable != null && timetable.getTimetable() == null && timetable.fileKey != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransition = fm.beginTransaction();

				removeFragmentByTag(fragmentTransition, fm, "TETSUTOMO");
				removeFragmentByTag(fragmentTransition, fm, "SelectDiaDialog");
				removeFragmentByTag(fragmentTransition, fm, "FavoriteDialog");
				removeFragmentByTag(fragmentTransition, fm, "SearchDialog");
				removeFragmentByTag(fragmentTransition, fm, "SaveAsDialog");
				removeFragmentByTag(fragmentTransition, fm, "FIXEDPOINTSELECT");

				fragmentTransition.commit();
				timetable.reload();
			}
			else {
				timetable = ensureTimetable();
			}
			
			// Only a fresh start adds the front screen; after recreation the fragment manager
			// restores the previous screen.
			if (savedInstanceState == null) {
				FragmentManager fm = getSupportFragmentManager();
		    	Fragment f = fm.findFragmentByTag("FRONT");
		    	if (f == null) {
		    		f = FrontFragment.newInstance(false);
		    		fm.beginTransaction().replace(R.id.fragment_container, f, "FRONT").commit();
		    	}
				
		    	String diaFile;
				diaFile = pref.getString("DiaFile", null);
	    		// diaFile is only reopened when privfile is set, no crash report is waiting and
	    		// the level is above basic. A crash report therefore suppresses automatic
	    		// reopening, which keeps a file that may have caused the crash from loading again.
	    		// The empty fragment added above opens it once it is attached.
	    		if (pref.getBoolean("privfile", false) && !diaFile.equals("") && pendingError.equals("") && !isBasicLevel()) {
	    			timetable.pendingPath = diaFile;
				}
	    	}
	    	
	    	if (timetable == null) {
	    		ensureTimetable();
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a removal to the shared transaction only when a fragment with that tag exists, so
	 * missing tags are skipped.
	 */
	private void removeFragmentByTag(FragmentTransaction transaction, FragmentManager fragmentManager, String tag)
	{
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f != null) transaction.remove(f);
	}
	
	/**
	 * Opens FileSelectorActivity with request code 1119; the mode chosen by the wrappers below
	 * comes back in the result and picks the loader in onActivityResult.
	 */
	private void openFileSelector(int mode)
	{
		try {
			Intent intent = new Intent(this, FileSelectorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("mode", mode);
			bundle.putBoolean("first", true);
			bundle.putString("dir", dataPath);
			bundle.putString("favorite", getFavoritesPath());
			// last_dir is written in onActivityResult after a local file is chosen, so the browser
			// reopens in that file's folder.
			bundle.putString("last_dir", PreferenceManager.getDefaultSharedPreferences(this).getString("last_dir", ""));
			bundle.putBoolean("mode2", isPremiumLevel());
			bundle.putInt("level", userLevel);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1119);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a background version check when at least a week has passed since common_vertime.
	 */
	private void startVersionCheck(SharedPreferences pref)
	{
		Time now = new Time();
		now.setToNow();
		long current = now.toMillis(false);
		
		long vertime = pref.getLong("common_vertime", 0);
		long diff = current - vertime;
		// 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week; for example a value six days old does
		// nothing.
		if (diff >= 604800000) {
			new Thread(new VersionCheckTask(this, pref, current)).start();
		}
	}
	
	/**
	 * Overwrites all diagram settings with fixed values, including monochrome on; setupUi applies
	 * it at the basic level.
	 */
	private void resetDiagramPrefs(SharedPreferences pref)
	{
		Editor editor = pref.edit();
		
		try {
			editor.putBoolean("diagram_mono", true);
			editor.putBoolean("diagram_hline", false);
			editor.putString("diagram_fontsize", "12");
			editor.putString("diagram_interval", "10");
			editor.putBoolean("diagram_thickline", false);
			editor.putString("diagram_trainnum", "1");
			editor.putBoolean("diagram_trainame", true);
			editor.putString("diagram_threshold", "60");
			editor.putString("diagram_divisions", "1");
			editor.putBoolean("diagram_wideview", false);
			editor.putString("diagram_current_time", "0");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			editor.commit();
		}
	}

	/**
	 * Writes the restart flag at once with commit so it is stored before any restart that follows.
	 */
	void setRestartFlag(boolean onOff)
	{
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	Editor editor = pref.edit();
    	editor.putBoolean("restart", onOff);
    	editor.commit();
	}

	/**
	 * Returns true when a trial-level user is more than ten days past common_time; in the next
	 * level band it may instead restart the trial clock and set the level to 20.
	 */
	private static boolean checkTrialExpiry(SharedPreferences pref)
	{
		boolean trialExpired = false;
	
		long stored = pref.getLong("common_time", 0);
		Time now = new Time();
		now.setToNow();
		long current = now.toMillis(false);
		if (userLevel <= 20) {
			// 1000 × 60 × 60 × 24 × 10 is 864000000 ms, ten days, which still fits in an int.
			if (current - stored > (1000 * 60 * 60 * 24 * 10)) trialExpired = true;
		}
		else if (userLevel <= 30) {
			// Only levels 21 to 30 reach here; without the eulaAccepted key nothing changes.
			if (pref.contains("eulaAccepted")) {
				// about 10.3 days
				if (current - stored > 889032704L) {
					Editor editor = pref.edit();
					editor.remove("eulaAccepted");
					editor.putLong("common_time", now.toMillis(false));
					editor.commit();
					// This branch restarts the clock from now and returns false, so the level
					// stays 20 for this start.
					userLevel = 20;
				}
			}
		}
		
		return trialExpired;
	}

	/**
	 * onCreate also clears this, so each new activity needs a fresh first back press.
	 */
	public static void clearExitPending()
	{
		exitPending = false;
	}
	
	/**
	 * The level methods are plain threshold checks: at level 41, isPremiumLevel is true while
	 * isLicensedLevel and isTrialLevel are false.
	 */
	public static boolean isBasicLevel()
	{
		return userLevel <= 10;
	}

	public static boolean isMinimalLevel()
	{
		return userLevel <= 9;
	}

	public static boolean isTrialLevel()
	{
		return userLevel <= 20;
	}
	
	public static boolean isPremiumLevel() 
	{
		return userLevel >= 40;
	}

	public static boolean isLicensedLevel() 
	{
		return userLevel >= 60;
	}
	
	public static int getLevel()
	{
		return userLevel;
	}

	public static boolean isSpecialDevice()
	{
		return specialDevice;
	}
	
	public HistoryManager getHistory()
	{
		return history;
	}

	/**
	 * All three fixed point screens share the FIXEDPOINTSELECT tag, so setupUi's single removal
	 * covers whichever is showing.
	 */
	public void showFixedPointSelect(int mode, int lastIndex)
	{
		Fragment f = FixedPointSettingFragment.newInstance(mode, lastIndex);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f, "FIXEDPOINTSELECT").commit();
	}
	
	public void showTetsutomoFragment(Fragment f)
	{
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f, "TETSUTOMO").commit();
	}
	
	/**
	 * Runs ErrorReportUploader with the given text on a new thread.
	 */
	public void sendErrorReport(String error)
	{		
		ErrorReportUploader task = new ErrorReportUploader(this, error);
		new Thread(task).start();
	}

	public void showFrontFragment(boolean needLoadMessage)
	{
		Fragment f;
		f = FrontFragment.newInstance(needLoadMessage);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f, "FRONT").commit();
		if (needLoadMessage) {
			// The replaced timetable stores its file when it stops, after FrontFragment cleared it.
			getSupportFragmentManager().executePendingTransactions();
			AppUtils.clearDiaFile(PreferenceManager.getDefaultSharedPreferences(this));
		}
	}

	/**
	 * May return null before ensureTimetable's commit has run.
	 */
	public TimetableLoaderFragment findTimetableFragment()
	{
		return (TimetableLoaderFragment) getSupportFragmentManager().findFragmentByTag("TIMETABLE");
	}

	public void showFixedPointList()
	{
		Fragment f = FixedPointSelectFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f, "FIXEDPOINTSELECT").commit();
	}

	public void showFixedPointView()
	{
		Fragment f = FixedPointViewFragment.newInstance();
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, f, "FIXEDPOINTSELECT").commit();
	}

	public void openMenu()
	{
		// openOptionsMenu does nothing under the support action bar: its overflow is the toolbar's.
		// The drawer closes at once first, as DrawerToggle hides the menu's items while it is open.
		((android.support.v4.widget.DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(android.view.Gravity.START, false);
		((android.support.v7.widget.Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
	}

	public void changeMode()
	{
		showFixedPointList();
	}

	/**
	 * The first back key press is consumed and shows an exit hint; later presses go to the normal
	 * handling until exitPending is cleared.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN && 
				event.getKeyCode() == KeyEvent.KEYCODE_BACK && 
				!exitPending) {
			Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
			exitPending = true;
		}
		else {
			// Every other key event, and back once exitPending is set, goes through unchanged.
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public int getBackgroundColor()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean isBlack = pref.getBoolean("is_black", false);
	    return isBlack ? Color.BLACK : Color.WHITE;
	}
	
	/**
	 * Takes the snapshots that onActivityResult compares after the preference screen, request code
	 * 1121, closes.
	 */
	public void openPreferences()
	{
		try
		{
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
	        currentColor = getBackgroundColor();
		    showPass= pref.getBoolean("stationtimetable_pass", false);
		    showArrival = pref.getBoolean("stationtimetable_arrival", false);
		    showPassLines = pref.getBoolean("stationtimetable_pass_lines", false);
		    showArrivalLines = pref.getBoolean("stationtimetable_arrival_lines", false);
		    Intent intent = new Intent(this, Preferences.class);
		    Bundle bundle = new Bundle();
		    bundle.putInt("mode", 0);
		    bundle.putInt("mode2", userLevel);
		    intent.putExtras(bundle);
		    startActivityForResult(intent, 1121);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The numbers 0 to 3 must match the mode cases in onActivityResult: browse, favorite, link and
	 * download.
	 */
	public void openFileBrowser() {
		openFileSelector(0);
	}

	public void openFavoriteSelector() {
		openFileSelector(1);
	}
	
	public void openLinkSelector() {
		openFileSelector(3);
	}
	
	public void openDownloadSelector() {
		openFileSelector(2);
	}
	
	/**
	 * Does nothing when billing is not set up; the result returns through request code 1079 to
	 * iabHelper.
	 */
	public void requestNoAds() {
		if (iabHelper != null) {
	        iabHelper.launchPurchaseFlow(this, "no_ads", 1079, purchaseListener);
		}
	}
	
	/**
	 * True whenever an active network entry exists; whether it is actually connected is not
	 * checked.
	 */
	public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
	}
	
	public String getDataPath() {
		return dataPath;
	}
	
	public String getFavoritesPath()
	{
		return favoritesPath;
	}
	
	/**
	 * Sends each result by request code: 1119 loads the chosen file, 1121 applies changed
	 * preferences, 1079 goes to billing; any exception is logged and swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		try
		{
			if (requestCode == 1119)
			{
				switch (resultCode) {
				case RESULT_OK:
					// A cancelled or failed selection goes to the default case, which re-enables
					// the front buttons.
					Bundle extras = intent.getExtras();
					if (extras == null) {
						AppUtils.showMessageDialog(this, "info", getString(R.string.errmsg_cannotgetfile));
					}
					else
					{
						switch (extras.getInt("mode")) {
						case 0:
							File file = new File(extras.getString("filename"));
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
							Editor editor = pref.edit();
							// Remembers the chosen file's folder for the next browse.
							editor.putString("last_dir", file.getParent());
							editor.commit();
							findTimetableFragment().loadLocalFile(extras.getString("filename"));
							break;
						case 1:
							findTimetableFragment().openFavorite(extras.getString("filename"));
							break;
						case 2:
							findTimetableFragment().loadFromDropbox(extras.getString("path"), extras.getString("filename"), extras.getString("size"));
							break;
						case 3:
							findTimetableFragment().loadFromUrl(extras.getString("title"), extras.getString("link"), extras.getString("size"));
							break;
						default:
							refreshFront();
							AppUtils.showMessageDialog(this, "info", getString(R.string.errmsg_cannotgetfile));
							break;
						}
					}
					break;
		
				default:
					refreshFront();
					break;
				}
			}
			else if (requestCode == 1121)
			{
		        // Preferences are only applied when the timetable screen is present; otherwise the
		        // new values take effect when it is next built.
		        TimetableFragment timetable = (TimetableFragment)getSupportFragmentManager().findFragmentByTag("TETSUTOMO");
		        int newColor = getBackgroundColor();
		        if (timetable != null)
		        {
					// The first argument tells the view whether the background color changed while
					// preferences were open.
					timetable.applyPreferences(currentColor != newColor, PreferenceManager.getDefaultSharedPreferences(this), false);
					
					int updateFlags = 0;
				    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				    boolean newPass = pref.getBoolean("stationtimetable_pass", false);
				    boolean newArrival = pref.getBoolean("stationtimetable_arrival", false);
				    boolean newPassLines = pref.getBoolean("stationtimetable_pass_lines", false);
				    boolean newArrivalLines = pref.getBoolean("stationtimetable_arrival_lines", false);
		        	// updateFlags is a bit mask. 1 means the pass or arrival option changed, and 2
		        	// means one of the matching line options changed. For example, toggling only
		        	// stationtimetable_pass_lines gives 2. Both snapshots come from
		        	// openPreferences and survive recreation through onSaveInstanceState.
		        	if (newPass != showPass || newArrival != showArrival) updateFlags |= 1;
		        	if (newPassLines != showPassLines || newArrivalLines != showArrivalLines) updateFlags |= 2;
		        	if (updateFlags != 0) timetable.runUpdateTask(updateFlags);
		        }
			}
			else if (requestCode == 1079)
			{
				// If billing has been released, iabHelper is null here and the exception is caught
				// and logged.
				iabHelper.handleActivityResult(requestCode, resultCode, intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the static state, storage, crash handling and user level, then either shows the EULA
	 * dialog or builds the UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		try
		{
			restartPending = false;
			// Static state is reset because it may still hold values from an earlier instance in
			// the same process.
			exitPending = false;
			specialDevice = false;
			clearExitPending();
			AppUtils.initDefaults(pref);
			createStorageDirs();
			// The crash handler is installed before anything else can fail, and renameForUpload
			// returns the report text kept for onStart.
			CrashLogHandler crashLogHandler = new CrashLogHandler(getApplicationContext(), getFilesDir().getPath());
			Thread.setDefaultUncaughtExceptionHandler(crashLogHandler);
			pendingError = crashLogHandler.renameForUpload();
			exitToast = Toast.makeText(this, getString(R.string.errmsg_omm), Toast.LENGTH_SHORT);
			resetRetries();
			
			licenseOverride = false;
			hasLicense = false;
			
			// Later steps override earlier ones. For example, with common_common and
			// common_common2 both true and no marker the level is 40: the first sets hasLicense,
			// so the second is skipped.
			userLevel = 20;
			if (AppUtils.isEulaAccepted(pref)) userLevel = 30;
			hasLicense = AppUtils.hasMarkerA(pref);
			if (hasLicense) userLevel = 50;
			if (pref.getBoolean("common_common", false) && !hasLicense) {
				hasLicense = true;
				licenseOverride = true;
				userLevel = 40;
			}
			if (pref.getBoolean("common_common2", false) && !hasLicense) {
				hasLicense = true;
				licenseOverride = true;
				userLevel = 41;
			}
			// These last two steps do not check hasLicense, so they override any earlier level.
			if (pref.getBoolean("common_eulaeulaeula", false)) {
				hasLicense = true;
				licenseOverride = true;
				userLevel = 60;
			}
			if (AppUtils.isFeatureEnabled(pref)) {
				hasLicense = true;
				licenseOverride = true;
				userLevel = 99;
			}
			// Assigned before setupUi, which calls initBilling with it.
			storageRoot = AppUtils.getBillingKey(this);
			moveToBackTask = new HideAndMoveToBackRunnable(this);
			
			// Without the EULA the saved file is forgotten and setupUi is not run here, so no UI
			// or billing is built in this path.
			if (!pref.getBoolean("eula2Accepted", false)) {
				AppUtils.clearDiaFile(pref);
				FragmentManager fm = getSupportFragmentManager();
				EulaDialogFragment eulaDialog = new EulaDialogFragment();
				eulaDialog.show(fm, "EULA");
			}
			else {
				setupUi(savedInstanceState, pref);
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		
		// logFile is never assigned, so this throws on the detected device
		if (MainActivity.isSpecialDevice()) {
			logFile.exists();
		}
	}

	/**
	 * Unlinks a linked Dropbox session, keeps its keys only if dropbox_auth is set, and releases
	 * billing, history and the static helpers before a pending relaunch.
	 */
	@Override
	protected void onDestroy() {
		try
		{
			if (DropboxSession.dropboxApi != null) {
				AndroidAuthSession session = (AndroidAuthSession) DropboxSession.dropboxApi.getSession();
				if (session.isLinked()) {
					session.unlink();
					DropboxSession.dropboxApi = null;
				}
			}
			
			releaseBilling();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			if (!pref.getBoolean("dropbox_auth", false)) {
				DropboxSession.clearKeys(this);
			}
			
			if (history != null) {
				history.clear();
				history = null;
			}
			
			exitToast = null;
			moveToBackTask = null;
			
			// Relaunches when restartActivity had to finish instead of recreate.
			if (restartPending) relaunchApp();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Passes a search query to the timetable screen; if no such fragment exists the failure is
	 * caught and the search is dropped.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		try {
			if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
	            String query = intent.getStringExtra(SearchManager.QUERY);
	            TimetableFragment timetable = (TimetableFragment)getSupportFragmentManager().findFragmentByTag("TETSUTOMO");
	            timetable.searchAndShow(query);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Each pause restores the full retry budget.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		resetRetries();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * Restores the preference snapshots saved below, so a result that arrives after recreation
	 * still compares against the values from before the preference screen.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		showPass = savedInstanceState.getBoolean("mPassSave", false);
		showArrival = savedInstanceState.getBoolean("mArrivalSave", false);
		showPassLines = savedInstanceState.getBoolean("mPassLinesSave", false);
		showArrivalLines = savedInstanceState.getBoolean("mArrivalLinesSave", false);
		currentColor = savedInstanceState.getInt("mCurrentColor");
		DropboxSession.loadFromBundle(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Keys here must match those read in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean("mPassSave", showPass);
		outState.putBoolean("mArrivalSave", showArrival);
		outState.putBoolean("mPassLinesSave", showPassLines);
		outState.putBoolean("mArrivalLinesSave", showArrivalLines);
		outState.putInt("mCurrentColor", currentColor);
		DropboxSession.saveToBundle(outState);
	}

	/**
	 * Shows a waiting crash report and then checks for app updates each time the activity becomes
	 * visible.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			if (!pendingError.equals("")) {
				FragmentManager fm = getSupportFragmentManager();
		        Fragment f = fm.findFragmentByTag("ErrorReportDialog");
				if (f == null) {
					ErrorReportDialog dialog = ErrorReportDialog.newInstance(pendingError);
					dialog.show(fm, "ErrorReportDialog");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			pendingError = "";
		}
		// By this point pendingError has been emptied by the finally block above.
		showPendingError();
		checkForUpdates();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void showAboutDialog()
	{
		FragmentManager fm = getSupportFragmentManager();
		AboutDialogFragment dialog = new AboutDialogFragment();
		dialog.show(fm, "ABOUTDIALOG");
	}

	/**
	 * Sets specialDevice only at exactly level 40, when Build.MODEL and Build.DEVICE start with
	 * two strings assembled character by character.
	 */
	public void detectSpecialDevice()
	{
		specialDevice = false;
		if (userLevel == 40) {
			StringBuilder buf1 = new StringBuilder();
			StringBuilder buf2 = new StringBuilder();
			buf1.append('N').append('e').append('x').append('u').append('s').append(' ').append('7');
			buf2.append('d').append('e').append('b');
			String brand = Build.DEVICE;
			String device = Build.MODEL;
			
			// The local named device holds Build.MODEL and brand holds Build.DEVICE.
			if (device.startsWith(buf1.toString()) && brand.startsWith(buf2.toString())) {
				specialDevice = true;
			}
		}
	}

	/**
	 * From API 11 the activity is recreated in place; earlier it finishes and onDestroy relaunches
	 * the app through restartPending.
	 */
	public void restartActivity() {
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				restartPending = false;
				recreate();
			}
			else {
				restartPending = true;
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag first, then starts the package's launch activity.
	 */
	public void relaunchApp() {
		try {
			restartPending = false;
			Context context = getApplicationContext();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
			// CLEAR_TOP removes activities above an existing instance, and NEW_TASK lets the
			// launch intent start a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
