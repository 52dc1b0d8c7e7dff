package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * This static class manages Dropbox session
 * 
 */
public class DropboxSession {
	
	/** Dropbox API Object used by whole application */
	public static DropboxAPI dropboxApi = null;
	
	/** Dropbox session type enum value */
	private static final Session.AccessType accessType =
	    			Session.AccessType.DROPBOX;
	
	// Account keys/secrets. Store these in memory in this static class for
	// consistency while app is running.
	
	/** Dropbox account key can only be used here */
	private static String key;
	
	/** Dropbox account secret can only be used here */
	private static String secret;
	
	/**
	 * Save keys to bundle. Use this call to save keys to reconstruct
	 * account keys when orientation changed and so on.
	 * 
	 * @param bundle Bundle where keys are saved
	 */
	public static void saveToBundle(Bundle bundle) {
		// After storeKeys these hold the encrypted strings, so the bundle carries the encrypted
		// forms.
		bundle.putString("DROPBOX_MKEY", key);
		bundle.putString("DROPBOX_MSECRET", secret);
	}
	
	/**
	 * Stores the 2 access tokens
	 * 
	 * @param key Dropbox account key
	 * @param secret Dropbox account secret
	 * @param activity Activity to get shared preference
	 */
	public static void storeKeys(String key, String secret, Activity activity) {
		
		// Encrypt keys then save them.
	    String ekey = PasswordCipher.encrypt(activity, key);
	    String esec = PasswordCipher.encrypt(activity, secret);
	    
	    SharedPreferences prefs = 
	    	activity.getSharedPreferences("prefs", 0);
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    // Preferences get the encrypted strings, and the static fields below get the same
	    // encrypted strings, not the raw ones.
	    editor.putString("common_db_akn", ekey);
	    editor.putString("common_db_asn", esec);
	    
	    // The write is synchronous and finishes before the in-memory copy is updated.
	    editor.commit();
	    
	    // Store the key pairs
	    DropboxSession.key = ekey;
	    DropboxSession.secret = esec;
	    
	    return;
	}
	
	/**
	 * Get access keys from shared preference.
	 * 
	 * @param activity Activity to get shared preference
	 * @return Access keys to retrieve entries
	 */
	public static String[] loadKeys(Activity activity) {
		
		SharedPreferences prefs = 
				activity.getSharedPreferences("prefs", 0);
		
		String key = prefs.getString("common_db_akn", null);
		String secret = prefs.getString("common_db_asn", null);
		
		// Both entries must be present; if either is missing, null is returned and buildSession
		// treats it as having no stored keys.
		if (key != null && secret != null) {
			String[] ret = new String[2];
			
			// Decrypt keys
			ret[0] = PasswordCipher.decrypt(activity, key);
			ret[1] = PasswordCipher.decrypt(activity, secret);
			
			return ret;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Clear shared preference
	 * 
	 * @param activity Activity to get shared preference
	 */
	public static void clearKeys(Activity activity) {
		
		SharedPreferences prefs = 
				activity.getSharedPreferences("prefs", 0);
		
	    SharedPreferences.Editor edit = prefs.edit();
	    // This clears every entry in "prefs", not only the two Dropbox entries.
	    edit.clear();
	    edit.commit();
	}
	
	/**
	 * Store the key pairs
	 * 
	 * @param bundle Bundle where keys are saved
	 */
	public static void loadFromBundle(Bundle bundle) {
		// getString yields null for a missing key, so buildSession then takes the branch without
		// tokens.
		DropboxSession.key = bundle.getString("DROPBOX_MKEY");
		DropboxSession.secret = bundle.getString("DROPBOX_MSECRET");
	}
	
	/**
	 * Create a new session, using stored access keys if there are any.
	 * 
	 * @param activity Activity to create session
	 */
	public static AndroidAuthSession buildSession(Activity activity) {
		
	    AppKeyPair appKeys = 
	    		new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
	    
	    AndroidAuthSession session;
	    
	    // Check stored access keys
	    String[] stored = loadKeys(activity);
	    // A token pair in preferences always takes priority over the in-memory fields.
	    if (stored != null) {
	        AccessTokenPair accessToken = 
	        		new AccessTokenPair(stored[0], stored[1]);
	        session = new AndroidAuthSession(appKeys, accessType, accessToken);
	    }
	    else {
	    	
	        // Check if it is created temporally
	    	if (key == null || key.isEmpty() || secret == null || secret.isEmpty()) {

	    		// Null and empty strings are both treated as absent, which gives a session without
	    		// an access token.
	    		session = new AndroidAuthSession(appKeys, accessType);
	    	}
	    	else {
	    		// The in-memory fields hold the encrypted forms (see storeKeys).
	    		AccessTokenPair accessToken = new AccessTokenPair(
	    				PasswordCipher.decrypt(activity, key), PasswordCipher.decrypt(activity, secret));
	    		
	    		session = 
	    				new AndroidAuthSession(appKeys, accessType, accessToken);
	    	}
	    }
	    
	    return session;
	}
}
