/*
 * Preference screen whose XML is chosen from the int under "mode2": 40 and up uses preference, 30
 * to 39 preference_ads, anything lower preference_traial. Both ints are written back on save, so a
 * recreated screen picks the same XML.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {

	private int mode;
	private int version;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle restored = savedInstanceState;
		if(savedInstanceState == null) {
			restored = getIntent().getExtras();
		}
		mode = restored.getInt("mode");
		version = restored.getInt("mode2");
		int id;
		if (version >= 30) {
			id = R.xml.preference_ads;
		}else{
			id = R.xml.preference_traial;
		}
		// Checked after the first choice and overrides it; 45 ends at preference.
		if(version >= 40) {
			id = R.xml.preference;
		}
		addPreferencesFromResource(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
		outState.putInt("mode2", version);
	}

}
