/*
 * Runs an online activation check off the UI thread and applies the outcome to the app's default
 * preferences. onPreExecute shows a progress dialog and stores it on the owning fragment.
 * doInBackground posts the first credentials' id and code as a form, with HTTP basic credentials,
 * to a URL built from string resources, and maps the reply text to a code from 0 to 3.
 * onPostExecute then sets or clears preference flags for codes 1 to 3 and restarts MainActivity.
 * Afterwards it dismisses and clears the shared progress dialog.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class ActivationTask extends AsyncTask<ActivationCredentials, String, Integer> implements ProgressDialogCallback {

	final FrontFragment fragment;  // reference to the parent fragment
	
	ActivationTask(FrontFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onDialogCreated(ProgressDialogFragment dialog) {
		// The dialog is adopted only when the fragment has none, so the one created in
		// onPreExecute is never replaced.
		if (this.fragment.progressDialog == null) this.fragment.progressDialog = dialog;
	}

	@Override
	public void onProgressCancelled() {
	}
	
    /**
     * Returns 0 for any failure: an IO error, a non-200 status, an unreadable body or a reply with
     * none of the known prefixes. Only a[0] is read, so an empty array throws inside the outer try
     * and also ends in 0.
     */
    protected Integer doActivation ( ActivationCredentials... a) {
    	try {
    		// Segments are joined with File.separator, which is '/' on Android, giving
    		// site/path/command from three string resources.
    		String url = fragment.getString(R.string.mysite) + File.separator + 
    				fragment.getString(R.string.error_report_url) + File.separator + 
    				fragment.getString(R.string.activate_cmd);
    		String hostname_var = fragment.getString(R.string.error_report_site);
    		String userid = fragment.getString(R.string.error_report_userid);
    		String password = fragment.getString(R.string.error_report_passwd);
    		List<NameValuePair> postparams = new ArrayList<NameValuePair>();
    		postparams.add(new BasicNameValuePair("id", a[0].activationId));
    		postparams.add(new BasicNameValuePair("code", a[0].activationCode));
    		HttpResponse response = null;
    		try {
    			HttpPost httppost = new HttpPost(url);
    			httppost.setEntity(new UrlEncodedFormEntity(postparams, "UTF-8"));
    			DefaultHttpClient httpClient = new DefaultHttpClient();
    			UsernamePasswordCredentials defaultcreds = new UsernamePasswordCredentials(userid, password);
    			// The basic credentials are registered only for the resource-defined host on port
    			// 80.
    			AuthScope authscope = new AuthScope(hostname_var, 80);
    			httpClient.getCredentialsProvider().setCredentials(authscope, defaultcreds);
    			response = httpClient.execute(httppost);
    		}
    		catch (IOException e) {
    			e.printStackTrace();
    		}
    		// A failed execute leaves response null, so control falls through to the final return
    		// of 0.
    		if ((response != null) && (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())) {
    			try {
    				ByteArrayOutputStream out = new ByteArrayOutputStream();
    				response.getEntity().writeTo(out);
    				String responseString = out.toString();
    				if (responseString == null) return Integer.valueOf(0);
    				// Prefixes are matched with startsWith, so text after the keyword is ignored;
    				// for example, a reply of "cancel" followed by a newline yields 2.
    				if (responseString.startsWith("oblatia")) return Integer.valueOf(1);
    				if (responseString.startsWith("cancel")) return Integer.valueOf(2);
    				if (responseString.startsWith("reset")) return Integer.valueOf(3);
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return Integer.valueOf(0);
    }
    
    /**
     * Runs on the UI thread after doActivation. Code 1 sets common_common2, code 2 sets
     * common_eulaeulaeula, and code 3 removes both plus common_common. Each case commits
     * synchronously before restarting MainActivity, so the new activity reads the updated values.
     * Code 0 changes nothing.
     */
    protected void handleResult(Integer result) {
    	try {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
    		switch (result.intValue()) {
    			case 1:
    				SharedPreferences.Editor editor1 = prefs.edit();
    				editor1.putBoolean("common_common2", true);
    				editor1.commit();
    				((MainActivity) fragment.getActivity()).restartActivity();
    				break;
    			case 2:
    				SharedPreferences.Editor editor2 = prefs.edit();
    				editor2.putBoolean("common_eulaeulaeula", true);
    				editor2.commit();
    				((MainActivity) fragment.getActivity()).restartActivity();
    				break;
    			case 3:
    				SharedPreferences.Editor editor3 = prefs.edit();
    				if (prefs.contains("common_common")) editor3.remove("common_common");
    				if (prefs.contains("common_common2")) editor3.remove("common_common2");
    				if (prefs.contains("common_eulaeulaeula")) editor3.remove("common_eulaeulaeula");
    				editor3.commit();
    				((MainActivity) fragment.getActivity()).restartActivity();
    				break;
    			default:
    				break;
    		} // switch
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    		
		// The dialog is dismissed in its own try, so a failure while applying the result still
		// clears it. The field is nulled so a later onDialogCreated can adopt a new dialog.
		try {
			if (fragment.progressDialog != null) {
				fragment.progressDialog.dismiss();
				fragment.progressDialog = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onPreExecute() {
    	// Stored on the fragment before the background work starts; handleResult later finds it
    	// there to dismiss it.
    	fragment.progressDialog = ProgressDialogFragment.newInstance(fragment, 0, "", fragment.getString(R.string.activation_title), null, 100, 0);
    	FragmentManager fManager = fragment.getActivity().getSupportFragmentManager();
    	fragment.progressDialog.show(fManager, "UPDATEFILTER");
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    	handleResult(result);
    }
    
    @Override
    protected void onCancelled() {
    }


@Override
protected Integer doInBackground(ActivationCredentials... params) {
	return doActivation(params);
}
}
