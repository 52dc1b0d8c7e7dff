/*
 * Writes a report of each uncaught exception to errorlog.txt in the given files directory, then
 * passes the exception on to the default handler that was in place when this object was built.
 * uncaughtException reads the package info and log path the constructor stores. renameForUpload
 * moves that log to errorlog_upload.txt and returns the new path.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

//
// UncaughtExceptionHandler
//
public class CrashLogHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Static, so every instance shares these two and each constructor overwrites them; if the
	 * package lookup throws, both keep their earlier values, which start as null.
	 */
	private static PackageInfo		packageInfo = null;
	private static File				logFile = null;
	private Thread.UncaughtExceptionHandler	previousHandler;

	public CrashLogHandler( Context context, String filesDir )
	{
		try {
			this.packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
			this.logFile = new File( new StringBuilder()
				.append( filesDir )
				.append( File.separator )
				.append( "errorlog.txt" )
				.toString() );
		}
		catch( Exception e ) {
			e.printStackTrace();
		}

		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public String renameForUpload()
	{
		try {
			File uploadFile = new File( new StringBuilder()
				.append( logFile.getParent() )
				.append( File.separator )
				.append( "errorlog_upload.txt" )
				.toString() );

			// A leftover upload copy is removed first; with no log file, or on any exception, an
			// empty string is returned.
			if( uploadFile.exists() ) {
				uploadFile.delete();
			}

			if( logFile.exists() ) {
				logFile.renameTo( uploadFile );
				return uploadFile.getPath();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e)
	{
		try {
			Time t = new Time( "Asia/Tokyo" );
			t.setToNow();
			StackTraceElement[] stacks = e.getStackTrace();
			// Opened without append, so the file holds only the latest crash.
			PrintWriter w = new PrintWriter( new FileOutputStream( logFile ) );
			StringBuilder sb = new StringBuilder();

			w.println( "" );
			w.println( "device:" + Build.DEVICE );
	        w.println( "model:" + Build.MODEL );
	        w.println( "sdk:" + Build.VERSION.SDK );
	        w.println( "version:" + packageInfo.versionName );
	        // Time.month counts from zero, hence the +1: month 2 prints as 03, and 9:05:07 prints
	        // as 09:05.07 in the Tokyo zone set above.
	        w.println( "time:" + String.format( "%04d/%02d/%02d %02d:%02d.%02d", t.year, t.month+1, t.monthDay, t.hour, t.minute, t.second ) );
	        w.println( "userlevel:" + Integer.toString( MainActivity.getLevel() ) );
			w.println( "" );
			w.println( e.getClass().getName() + ": " + e.getMessage() );

			// This has its own try, so a failure while walking the cause still lets the main trace
			// below be written.
			try {
				Throwable cause = e.getCause();

				if( cause != null ) {
					for( StackTraceElement ste : cause.getStackTrace() ) {
						sb.setLength( 0 );
						sb.append( "at " );
						sb.append( ste.getClassName() ).append( "." );
						sb.append( ste.getMethodName() ).append( "(" );

						String fileName = ste.getFileName();
						int    lineNumber = ste.getLineNumber();
						// Frames print as "at Class.method(File.java:42)"; a missing file name or
						// a negative line number, such as a native frame's -2, prints Unknown
						// Source instead.
						if( fileName != null && lineNumber >= 0 ) {
							sb.append( fileName ).append( ":" ).append( ste.getLineNumber() );
						}
						else {
							sb.append( "Unknown Source" );
						}
						sb.append( ")" );
						
						w.println( sb.toString() );
					}
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace();
			}

			//
			//  eの行番号をそのまま出力
			//
			w.println( "" );
			for( StackTraceElement ste : stacks ) {
				sb.setLength( 0 );
				sb.append( "at " );
				sb.append( ste.getClassName() ).append( "." );
				sb.append( ste.getMethodName() ).append( "(" );

				String fileName = ste.getFileName();
				int    lineNumber = ste.getLineNumber();
				if( fileName != null && lineNumber >= 0 ) {
					sb.append( fileName ).append( ":" ).append( ste.getLineNumber() );
				}
				else {
					sb.append( "Unknown Source" );
				}
				sb.append( ")" );
				
				w.println( sb.toString() );
			}

			w.close();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		//  デフォルトのを呼んでシステムにも渡す。
		this.previousHandler.uncaughtException( thread, e );
	}
}
