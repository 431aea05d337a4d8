package com.bellanor.utils;

/**
 * Decrypts the encrypted settings that the web service sends, in the scheme of AlgoritmoAES.
 */
public class AESEncryption {

	public static String decrypt(String data, String key) throws Exception {
		return new AlgoritmoAES(key.getBytes()).desencriptar(data);
	}
}
