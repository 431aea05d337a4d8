package com.bellanor.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the fields that the operator's server sends AES-encrypted with the shared key
 * (AES/ECB/PKCS5Padding, cipher text in Base64).
 */
public class AlgoritmoAES {
	private SecretKeySpec clave;

	public AlgoritmoAES(byte[] clave) {
		this.clave = new SecretKeySpec(clave, "AES");
	}

	public String desencriptar(String textoEncriptado) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, clave);
		byte[] texto = cipher.doFinal(Base64.decode(textoEncriptado, Base64.DEFAULT));
		return new String(texto, "UTF-8");
	}
}
