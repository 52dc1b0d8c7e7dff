/*
 * Builds the EULA prompt: eula.html from the app's assets in a WebView, titled from msg_confirm,
 * with decline and accept buttons wired to EulaDeclineListener and EulaAcceptListener. The builder
 * marks the dialog non-cancelable.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

public class EulaDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog( final Bundle savedInstanceState )
	{
		WebView wv = new WebView( this.getActivity() );
		wv.loadUrl( "file:///android_asset/eula.html" );
		return( new AlertDialog.Builder( getActivity() )
			.setTitle( this.getResources().getString( R.string.msg_confirm ) )
			.setView( wv )
			.setNegativeButton( R.string.msg_decline, new EulaDeclineListener( this ) )
			.setPositiveButton( R.string.msg_accept, new EulaAcceptListener( this ) )
			.setCancelable( false )
			.show() );
	}
}
