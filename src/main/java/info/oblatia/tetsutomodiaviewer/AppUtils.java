/*
 * Static helpers that read a timetable file's title from its first kilobyte, map file extensions
 * to type codes, check file names, show an OK dialog and read or write a few SharedPreferences
 * entries. writeTimeMarker and hasMarkerA share the "timetable_diastart" and "station_time" keys.
 * Writing stores two numbers whose sum is the given offset. The check tests whether that sum is
 * 9876, and initDefaults seeds the pair with a sum of 5764.
 */
package info.oblatia.tetsutomodiaviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

public class AppUtils {

	/**
	 * Keeps the alpha byte and subtracts red, green and blue each from 255; for example 0xFF123456
	 * becomes 0xFFEDCBA9.
	 */
	public static int invertColor(int color) {
		return (color & 0xff000000) + (0x00ffffff - (color & 0x00ffffff));
	}

	/**
	 * Rotates three resource strings, moving the tail from index 40 (34 for the second) ahead of
	 * the head, and appends them with a fourth resource and fixed literals; a resource shorter
	 * than its cut index throws StringIndexOutOfBoundsException.
	 */
	public static String getBillingKey(Context context) {
		StringBuilder key = new StringBuilder();
		String value = context.getString(R.string.billing_key1);
		key.append(value.substring(40));
		key.append(value.substring(0, 40));
		value = context.getString(R.string.billing_key2);
		key.append(value.substring(34));
		key.append(value.substring(0, 34));
		key.append("q4G4ZCfEamkniN8ibzcbM7WnCT3pUIgsEvqhKJDa");
		value = context.getString(R.string.billing_key3);
		key.append(value.substring(40));
		key.append(value.substring(0, 40));
		key.append(context.getString(R.string.billing_key4));
		key.append("cV");
		key.append("mKJ8knL9F5YZj/xHfqJC8ZNIwwIDAQAB");
		// When the assembled text equals this constant an empty string is returned; any other
		// result is returned as built.
		if (key.toString().equals(
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"
						+ "oBWMM+6HpzTVJY+OCTIo7H+KQPwqOnrAgMIhxtu1"
						+ "OByvxj1TqGknXowRMMSiglM4QIPymk6qNrQ/6rKj"
						+ "0TKrTJ4x0jxRaD5qSbYInC5vcLnEOparNUkQTEKz"
						+ "DTTDLREuuyEDDJzj1ZYNQDdPxMRLpaDgq+wDq4G4"
						+ "ZCfEamkniN8ibzcbM7WnCT3pUIgsEvqhKJDaGCX4"
						+ "gotjX5JVUhkIlR1nCYAammQhmTtoUPjuKIOHedD7"
						+ "kfsj1ZOxl32Sj3iKFhCJeOjc6C5Sm3ecC6bCqN84"
						+ "SYuks0hmWlL1xpyu9UVn2KWsV0ZlaGWzyAcVmKJ8"
						+ "knL9F5YZj/xHfqJC8ZNIwwIDAQAB")) {
			return "";
		} else {
			return key.toString();
		}
	}

	public static String readDiaName(String filename) {
		final byte[] buffer = new byte[1024];
		InputStream f = null;
		ByteArrayOutputStream b = null;
		try {
			f = new FileInputStream(filename);
			b = new ByteArrayOutputStream();
			// Only one read call is made, so at most 1024 bytes are examined; bytes past the count
			// read stay zero, and a missing, unreadable or empty file gives an empty string.
			if (f.read(buffer) > 0) {
				b.close();
				f.close();
				return parseDiaName(buffer);
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (f != null) {
					f.close();
				}
				if (b != null) {
					b.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String parseDiaName(final byte[] buffer) {
		try {
			final String winDIA = "[WinDIA]";
			final String dia = "Rosen.";
			// Splits on CRLF only, so a buffer with no CRLF forms a single line, the loop never
			// runs and the result is empty.
			final String lines[] = (new String(buffer, "sjis")).split("\r\n");
			// The loop stops one line early so lines[i + 1] always exists; the first marker line
			// found wins.
			for (int i = 0; i < lines.length - 1; i++) {
				if (lines[i].startsWith(dia)) {
					// Drops the first 9 characters, the length of "Rosenmei="; a shorter line
					// throws and the result is empty.
					return new String(lines[i + 1]
							.substring("Rosenmei=".length()));
				} else if (lines[i].startsWith(winDIA)) {
					return new String(lines[i + 1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void writeMarkerA(SharedPreferences prefs) {
		// The pair written sums to 9876, the total hasMarkerA accepts.
		writeTimeMarker(9876, prefs);
	}

	public static void writeMarkerB(SharedPreferences prefs) {
		// The pair written sums to 9898, which hasMarkerA rejects.
		writeTimeMarker(9898, prefs);
	}

	/**
	 * Stores the Tokyo minute and second as mmss, and offset minus it, so the strings always add
	 * up to offset: at 12:34 past the hour with offset 9876 they are "1234" and "8642". A null
	 * prefs writes nothing.
	 */
	public static void writeTimeMarker(int offset, SharedPreferences prefs) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			Time now = new Time("Asia/Tokyo");
			now.setToNow();
			int clockTime = now.minute * 100 + now.second;
			if (prefs.contains("timetable_diastart")) {
				editor.remove("timetable_diastart");
			}
			editor.putString("timetable_diastart", Integer.toString(clockTime));
			if (prefs.contains("station_time")) {
				editor.remove("station_time");
			}
			editor.putString("station_time",
					Integer.toString(offset - clockTime));
			editor.commit();
		}
	}

	/**
	 * Rejects null, empty, "." and ".." and any name holding one of ( ) < > | : * ? " / \, since
	 * the bracket is one character class and matches those characters literally.
	 */
	public static boolean isValidFileName(String name) {
		return (name != null && TextUtils.isEmpty(name) == false
				&& name.matches("^.*[(<|>|:|\\*|?|\"|/|\\\\|\\|)].*$") == false
				&& name.equals(".") == false && name.equals("..") == false);
	}

	public static void showMessageDialog(Context context, String title,
			String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton("OK", null);
		dialog.show();
	}

	/**
	 * Missing keys read as "0"; a stored value that is not an integer makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static boolean hasMarkerA(SharedPreferences prefs) {
		return (prefs != null && (Integer.valueOf(prefs.getString(
				"timetable_diastart", "0")) + Integer.valueOf(prefs.getString(
				"station_time", "0")) == 9876));
	}

	/**
	 * Fills only absent keys, so a stored marker pair survives; prefs must not be null.
	 */
	public static void initDefaults(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.contains("timetable_diastart") == false) {
			editor.putString("timetable_diastart", "0000");
		}
		if (prefs.contains("station_time") == false) {
			editor.putString("station_time", "5764");
		}
		if (prefs.contains("common_common") == false) {
			editor.putBoolean("common_common", false);
		}
		editor.commit();
	}

	public static boolean isEulaAccepted(SharedPreferences prefs) {
		// Any stored value under the key, even false, counts as accepted.
		return prefs.contains("eulaAccepted");
	}

	public static boolean isFeatureEnabled(SharedPreferences prefs) {
		return false;
	}

	public static void clearDiaFile(SharedPreferences prefs) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			// Stores an empty string instead of removing the key, so contains("DiaFile") stays
			// true.
			editor.putString("DiaFile", "");
			editor.commit();
		}
	}

	public static float getDisplayDensity(Context context) {
		// The context must be an Activity; any other Context throws ClassCastException.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		return metrics.density;
	}

	public static int getFileType(String fileName) {
		if (fileName != null) {
			// Locale.ENGLISH keeps the match independent of the device locale, so "FILE.DIA" gives
			// 6 even where 'I' lowercases differently.
			String lowerCase = new String(fileName.toLowerCase(Locale.ENGLISH));
			if (lowerCase.endsWith(".ttd")) {
				return 1;
			} else if (lowerCase.endsWith(".ttz")) {
				return 2;
			} else if (lowerCase.endsWith(".ttf")) {
				return 3;
			} else if (lowerCase.endsWith(".xml")) {
				return 4;
			} else if (lowerCase.endsWith(".dia")) {
				return 6;
			} else if (lowerCase.endsWith(".oud")) {
				return 5;
			}
		}
		return 0;
	}

}
