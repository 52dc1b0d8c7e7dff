/*
 * Accept handler for the EULA dialog: it records eula2Accepted with a synchronous commit before
 * calling setupUi on the host, which must be a MainActivity, so the flag is stored before the UI
 * is built.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class EulaAcceptListener implements DialogInterface.OnClickListener
{
	final EulaDialogFragment eulaFragment;

	EulaAcceptListener( EulaDialogFragment fragment )
	{
		this.eulaFragment = fragment;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		MainActivity activity = (MainActivity)this.eulaFragment.getActivity();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( activity );
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean( "eula2Accepted", true );
		editor.commit();
		activity.setupUi( null, pref );
		return;
	}
}
