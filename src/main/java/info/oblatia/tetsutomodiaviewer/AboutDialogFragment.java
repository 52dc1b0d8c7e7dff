/*
 * Shows the bundled about.html asset in a WebView inside an AlertDialog whose single OK button has
 * a null listener and only closes the dialog.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

public class AboutDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog( final Bundle savedInstanceState )
	{
		WebView wv = new WebView( this.getActivity() );
		wv.loadUrl( "file:///android_asset/about.html" );
		return( new AlertDialog.Builder( getActivity() ).setView( wv ).setPositiveButton( "OK", null ).show() );
	}
}
