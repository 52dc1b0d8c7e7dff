/*
 * Keeps a ProgressDialog across activity recreation. newInstance stores every setting in the
 * arguments, onSaveInstanceState writes current values under the same keys, and onCreateDialog
 * rebuilds the dialog from whichever bundle exists and then reports it to the target fragment.
 * Both show methods force the tag "ProgressDialogFragment", which onResume uses to find the
 * fragment again. A dismiss requested while not resumed waits in dismissPending, which is saved
 * with the rest.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment
{
	// Android標準のダイアログを使うためスタイルはProgressDialogと同じ
	// (ProgressDialog.STYLE_SPINNER / STYLE_HORIZONTAL)
	int		style;
	String	title;
	String	message;
	int		max;
	int		progress;
	String	cancelText;
	boolean	dismissPending;

	/**
	 * Null until onCreateDialog runs, and replaced on every rebuild.
	 */
	private ProgressDialog	progressDialog;

	public static ProgressDialogFragment newInstance(
		Fragment target, int style, String title, String message,
		String cancelText, int max, int progress )
	{
		ProgressDialogFragment pdf = new ProgressDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt( "mStyle", style );
		bundle.putString( "mTitle", title );
		bundle.putString( "mMessage", message );
		bundle.putString( "mCancel", cancelText );
		bundle.putInt( "mMax", max );
		bundle.putInt( "mProgress", progress );
		bundle.putBoolean( "mDismissFlag", false );
		bundle.putBoolean( "mTargetFragment", target != null );
		pdf.setArguments( bundle );
		// Not cancelable as a fragment, so Back and outside touches do not close it.
		pdf.setCancelable( false );
		pdf.setTargetFragment( target, 0 );
		return( pdf );
	}

	public String getDialogTag()
	{
		return( "ProgressDialogFragment" );
	}

	public void setProgress( int value )
	{
		// Before the dialog exists the value is dropped and progress is not updated, so a rebuild
		// shows the last applied value.
		if( this.progressDialog != null ) {
			this.progressDialog.setProgress( value );
			this.progress = value;
		}
		return;
	}

	public void dismiss()
	{
		// Removing the fragment after the activity has saved its state would throw, so when not
		// resumed the request waits for onResume.
		if( this.isResumed() ) {
			super.dismiss();
		}
		else {
			this.dismissPending = true;
		}
		return;
	}

	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		return;
	}
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		return;
	}
	public Dialog onCreateDialog( final Bundle savedInstanceState )
	{
		Bundle bundle = savedInstanceState;
		// On first creation there is no saved state, so the newInstance arguments are read.
		if( bundle == null ) {
			 bundle = this.getArguments();
		}

		this.style = bundle.getInt( "mStyle" );
		this.title = bundle.getString( "mTitle" );
		this.message = bundle.getString( "mMessage" );
		this.cancelText = bundle.getString( "mCancel" );
		this.max = bundle.getInt( "mMax" );
		this.progress = bundle.getInt( "mProgress" );
		this.dismissPending = bundle.getBoolean( "mDismissFlag" );
		this.progressDialog = new ProgressDialog( this.getActivity() );
		this.progressDialog.setTitle( this.title );
		this.progressDialog.setMessage( this.message );
		this.progressDialog.setProgressStyle( this.style );
		// Max and progress apply only to the horizontal style; a spinner ignores them.
		if( this.style == ProgressDialog.STYLE_HORIZONTAL ) {
			this.progressDialog.setMax( this.max );
			this.progressDialog.setProgress( this.progress );
		}
		// The cancel button exists only when cancelText is non-null, and its clicks go to
		// ProgressCancelListener.
		if( this.cancelText != null ) {
			this.progressDialog.setCancelable( false );
			this.progressDialog.setOnCancelListener( this );
			this.progressDialog.setButton( DialogInterface.BUTTON_NEGATIVE, this.cancelText, new ProgressCancelListener( this ) );
		}

		// 呼び出し元Fragmentにダイアログ生成を通知
		Fragment fragment = this.getTargetFragment();
		if( fragment instanceof ProgressDialogCallback ) {
			((ProgressDialogCallback)fragment).onDialogCreated( this );
		}
		return( this.progressDialog );
	}
	public void onDestroy()
	{
		super.onDestroy();
		return;
	}
	public void onDetach()
	{
		super.onDetach();
		return;
	}
	public void onResume()
	{
		if( this.dismissPending == true ) {
			// Looked up by the fixed tag rather than using this; the flag is cleared only when
			// such a fragment is found, so otherwise the dismissal is retried on the next resume.
			Fragment fragment = this.getActivity().getSupportFragmentManager().findFragmentByTag( "ProgressDialogFragment" );
			if( fragment instanceof DialogFragment ) {
				((DialogFragment)fragment).dismiss();
				FragmentManager fragmentManager = this.getFragmentManager();
				fragmentManager.beginTransaction().remove( fragment ).commit();
				this.dismissPending = false;
			}
		}
		super.onResume();
		return;
	}
	public void onSaveInstanceState( Bundle outState )
	{
		outState.putInt( "mStyle", this.style );
		outState.putString( "mTitle", this.title );
		outState.putString( "mMessage", this.message );
		outState.putString( "mCancel", this.cancelText );
		outState.putInt( "mMax", this.max );
		outState.putInt( "mProgress", this.progress );
		outState.putBoolean( "mDismissFlag", this.dismissPending );
		super.onSaveInstanceState( outState );
		return;
	}
	public int show( FragmentTransaction transaction, String tag )
	{
		// The caller's tag is ignored so that the lookup in onResume always matches.
		return( super.show( transaction, "ProgressDialogFragment" ) );
	}
	public void show( FragmentManager manager, String tag )
	{
		super.show( manager, "ProgressDialogFragment" );
		return;
	}
}
