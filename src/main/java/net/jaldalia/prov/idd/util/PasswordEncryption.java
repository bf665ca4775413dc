/*
 * Turns a password into Base64 DES ciphertext with a fixed key, the form that the login requests
 * carry.
 */
package net.jaldalia.prov.idd.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the login password, as the IDD server expects it. The result is Base64 text
 * and the same for the same password, so a stored value can be sent again as it is.
 */
public class PasswordEncryption {

	private static final String KEY = "idd0030k";

	public String encrypt(String password) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
			// NO_WRAP keeps the text on one line, so it can go into an XML attribute unchanged.
			return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any JCE failure surfaces unchecked, so a caller never receives null.
			throw new IllegalStateException(e);
		}
	}
}
