package com.ixberia.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static string helpers; each returns "" instead of throwing when its encoding or digest step
 * fails.
 */
public class EncodingUtil {

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_'; no padding and no line breaks.
     */
    private static final int BASE64_CONFIG = android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP;

    /**
     * URL-safe base64 encodes the provided input.
     *
     * @param in is the String to be encoded.
     *
     * @return A URL-Safe base64 encoded value.
     */
    static public String encodeBase64UrlSafe(String in) {

        String resultAsString = "";

        try {
            byte[] dataInBytes = in.getBytes("UTF-8");
            byte[] resultInBytes = android.util.Base64.encode(dataInBytes, BASE64_CONFIG);
            resultAsString = new String(resultInBytes);
        }
        catch(UnsupportedEncodingException e) {

        }

        return resultAsString;
    }


    /*
	 * Hex MD5 digest of the message, with '/' replaced by 'Q'
	 */
	public static String md5Hex(String message, boolean shorten) {

		String encrypted = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, unlike the base64 helpers, which use
			// UTF-8.
			byte[] md5 = md.digest(message.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < md5.length; ++i) {
				// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair,
				// e.g. byte 0x0A gives "10a" then "0a"; 16 bytes give 32 chars.
				sb.append(Integer.toString((md5[i] & 0xFF) + 0x100, 16).substring(1));
			}

			encrypted = sb.toString();


		} catch (NoSuchAlgorithmException e) {
		}

		// Hex output holds only 0-9 and a-f, so this replace never changes anything; shorten is
		// unused.
		encrypted = encrypted.replace('/', 'Q');
		return encrypted;
	}

    public static String encodeBase64(String in) {

        String resultAsString = "";

        try {
            byte[] dataInBytes = in.getBytes("UTF-8");
            // Standard alphabet, padded, with line breaks in long output.
            byte[] resultInBytes = android.util.Base64.encode(dataInBytes, android.util.Base64.DEFAULT);
            resultAsString = new String(resultInBytes);
        }
        catch(UnsupportedEncodingException e) {

        }

        return resultAsString;
    }
}
