/*
 * Fetches version info as JSON and stores update thresholds in the given preferences. The URL is
 * mysite/verinfo_url/verinfo_file.php, built from string resources, and the request uses the same
 * host, port 80 and credentials as the error report upload. Preferences change only when an entry
 * of TYPE 1 is read, and the caller's timestamp is saved alongside it as common_vertime.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.SharedPreferences;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class VersionCheckTask implements Runnable
{
	final String			url;
	final String			site;
	final String			userId;
	final String			password;

	final MainActivity		activity;
	private final SharedPreferences	preferences;
	private final long		timestamp;

	VersionCheckTask( MainActivity activity, SharedPreferences prefs, long timestamp )
	{
		this.activity = activity;
		this.preferences = prefs;
		this.timestamp = timestamp;

		StringBuilder sb = new StringBuilder();
		sb.append( activity.getString( R.string.mysite ) );
		sb.append( File.separator );
		sb.append( activity.getString( R.string.verinfo_url ) );
		sb.append( File.separator );
		sb.append( activity.getString( R.string.verinfo_file ) );
		sb.append( ".php" );

		this.url = sb.toString();

		this.site = activity.getString( R.string.error_report_site );
		this.userId = activity.getString( R.string.error_report_userid );
		this.password = activity.getString( R.string.error_report_passwd );
	}

	@Override
	public void run()
	{
		DefaultHttpClient client = null;
		try {
			HttpGet method = new HttpGet( this.url );
			client = new DefaultHttpClient();
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials( this.userId, this.password );
			AuthScope scope = new AuthScope( this.site, 80 );
			client.getCredentialsProvider().setCredentials( scope, creds );
			// Blocks until the server replies; any network or JSON failure ends in the catch
			// below, and nothing is written for entries not yet reached.
			HttpResponse response = client.execute( method );
			HttpEntity entity = response.getEntity();
			JSONObject root = new JSONObject( EntityUtils.toString( entity ) );
			JSONArray apps = root.getJSONArray( "apps" );

			for( int i = 0; i < apps.length(); i++ ) {
				JSONObject data = apps.getJSONObject( i );

				// org.json's getString throws when TYPE is absent, and parseInt throws on a
				// non-number; either one stops the loop at this entry.
				String strtype = data.getString( "TYPE" );
				if( strtype != null ) {
					int type = Integer.parseInt( strtype );
					SharedPreferences.Editor editor;
					switch( type ) {
						case 1 :
							// For {"TYPE":"1","WARN":"3","FORCE":"2"} this stores common_wupdate
							// 3, common_fupdate 2 and common_dupdate true.
							int wupdate = Integer.parseInt( data.getString( "WARN" ) );
							int fupdate = Integer.parseInt( data.getString( "FORCE" ) );
							editor = this.preferences.edit();
							editor.putBoolean( "common_dupdate", true );
							editor.putInt( "common_wupdate", wupdate );
							editor.putInt( "common_fupdate", fupdate );
							editor.putLong( "common_vertime", this.timestamp );
							editor.commit();
							break;
					}
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			if( client != null ) {
				// Shutting down the connection manager releases the client's connections whether
				// or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
		}
	}
}
