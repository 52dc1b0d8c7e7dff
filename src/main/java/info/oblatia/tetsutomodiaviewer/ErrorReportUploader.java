/*
 * Uploads an error log file as an HTTP form POST and then deletes the file. The constructor
 * resolves the target URL and credentials from string resources. run reads the whole file, adds
 * device and app version fields, and posts them with credentials registered for the configured
 * host on port 80. The server's reply is not read.
 */
package info.oblatia.tetsutomodiaviewer;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

class ErrorReportUploader implements Runnable {

	final String	url;
	final String	site;
	final String	userId;
	final String	password;

	final MainActivity	activity;

	private final String filePath;

	ErrorReportUploader( MainActivity activity, final String filePath )
	{
		this.activity = activity;
		this.filePath = filePath;

		// File.separator is "/" on Android, so it joins the three resource strings into a URL
		// path.
		StringBuilder sb = new StringBuilder();
		sb.append( activity.getString( R.string.mysite ) );
		sb.append( File.separator );
		sb.append( activity.getString( R.string.error_report_url ) );
		sb.append( File.separator );
		sb.append( activity.getString( R.string.error_report_cmd ) );

		this.url = sb.toString();

		this.site = activity.getString( R.string.error_report_site );
		this.userId = activity.getString( R.string.error_report_userid );
		this.password = activity.getString( R.string.error_report_passwd );
	}

	@Override
	public void run()
	{
		try {
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			File file = new File( this.filePath );

			StringBuilder sb = new StringBuilder();
			BufferedReader in = null;
			try {
				in = new BufferedReader( new FileReader( file ) );
				String line;
				while( (line = in.readLine()) != null ) {
					// Lines are rejoined with CRLF, so the lines "a" and "b" become "a\r\nb\r\n".
					sb.append( line ).append( "\r\n" );
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
				// A read failure still uploads whatever was read, followed by this marker line.
				sb.append( "file read error" ).append( "\r\n" );
			}
			finally {
				if( in != null ) {
					in.close();
				}
			}

			postData.add( new BasicNameValuePair( "platform", "Android" ) );
			postData.add( new BasicNameValuePair( "device", Build.DEVICE ) );
			postData.add( new BasicNameValuePair( "model", Build.MODEL ) );
			postData.add( new BasicNameValuePair( "sdk", Build.VERSION.SDK ) );
			// A failed package lookup here jumps to the outer catch, so nothing is posted and the
			// file is kept.
			postData.add( new BasicNameValuePair( "ver", this.activity.getPackageManager().getPackageInfo( this.activity.getPackageName(), 0 ).versionName ) );
			postData.add( new BasicNameValuePair( "error", sb.toString() ) );

			try {
				HttpPost method = new HttpPost( this.url );
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( postData, "UTF-8" );
				method.setEntity( entity );
				DefaultHttpClient client = new DefaultHttpClient();
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials( this.userId, this.password );
				// The credentials apply only when the challenge comes from this host on port 80.
				AuthScope scope = new AuthScope( this.site, 80 );
				client.getCredentialsProvider().setCredentials( scope, creds );
				client.execute( method );
			}
			catch( IOException e ) {
				// Network failures are only logged, so the file is still deleted below even when
				// nothing reached the server.
				e.printStackTrace();
			}

			if( file.exists() ) {
				file.delete();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

}
