/*
 * Encrypts and decrypts a password string with AES/CBC, producing and reading Base64 text. On
 * every call the key is derived by PBE from a string built from the app's first-install time (or a
 * stored preference value) followed by the package name, using the fixed salt and IV below. Any
 * failure is logged and the input is returned unchanged, so the result alone does not show whether
 * the conversion happened. Data encrypted under one install-time value cannot be decrypted under
 * another.
 */
package info.oblatia.tetsutomodiaviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public class PasswordCipher {
	public static String encrypt(Context context, String password) {
		String result = password;
		try {
			SecretKey key = deriveKey(context);
			// Both directions use the platform default charset; encrypt and decrypt must agree on
			// it.
			byte[] clear = password.getBytes();
			// Base64.DEFAULT may insert line breaks, and decoding with the same flag accepts them.
			result = Base64.encodeToString(encryptBytes(clear, key), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String decrypt(Context context, String password) {
		String result = password;
		try {
			SecretKey key = deriveKey(context);
			// Input that is not Base64 throws here, so the input string comes back unchanged.
			byte[] encrypted = Base64.decode(password, Base64.DEFAULT);
			byte[] clear = decryptBytes(encrypted, key);
			result = new String(clear);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// placeholder salt
	private static final byte[] salt = {
	0x00, 0x00, 0x00, 0x00,
	0x00, 0x00, 0x00, 0x00,
	0x00, 0x00, 0x00, 0x00,
	0x00, 0x00, 0x00, 0x00,
	0x00, 0x00, 0x00, 0x00
	};

	/**
	 * This fixed 16-byte IV is used in both directions, so changing it breaks every stored value.
	 */
	private static final byte[] iv = {
	0x3d, 0x33, 0x5b, (byte) 0xb0,
	0x20, 0x65, (byte) 0xba, 0x1b,
	(byte) 0x9b, (byte) 0xf2, 0x05, (byte) 0xe3,
	(byte) 0xfe, 0x0a, 0x63, (byte) 0xe1
	};

	private static SecretKey deriveKey(Context context) {
		SecretKey result = null;
		
		try {
			char[] password = derivePassword(context);
			// 1024 iterations with a 256-bit key. If the BC-suffixed algorithm is unavailable,
			// null is returned and the later cipher init throws inside the caller's catch.
			PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1024, 256);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
			result = keyFactory.generateSecret(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		}

	private static char[] derivePassword(Context context) {
		char[] result = null;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored preference, defaulting to 0, is used only below Gingerbread or when the
			// package lookup fails.
			long l = pref.getLong("common_time", 0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					PackageInfo pi = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
					l = pi.firstInstallTime;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String packageName = context.getPackageName();
			// E.g. an install time of 1000 and package a.b give the password "1000a.b".
			result = (String.valueOf(l) + packageName).toCharArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static byte[] encryptBytes(byte[] clear, Key key)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// A fresh Cipher is built on each call, and PKCS5 padding makes the output a whole number
		// of 16-byte blocks.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(clear);
	}

	private static byte[] decryptBytes(byte[] encrypted, Key key)
	throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(encrypted);
	}
}
