package com.soldavo.messageland;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES over a key string. The ciphertext is Base64 text (a random IV followed by the encrypted,
 * authenticated message), so it survives SMS, sharing and the clipboard; GCM makes decrypting
 * with another key, or text that is no ciphertext, throw.
 */
public class Crypt {

	private static final int IV_LENGTH=12;

	/**
	 * A new random key: 16 random bytes written as hex.
	 */
	public static String random() {
		final byte[] bytes=new byte[16];
		new SecureRandom().nextBytes(bytes);
		final StringBuilder key=new StringBuilder();
		for(final byte b : bytes)
			key.append(String.format("%02x",b));
		return key.toString();
	}

	/**
	 * The AES-128 key of a key text: the first 16 bytes of its SHA-256, so the same text always
	 * gives the same key.
	 */
	public static byte[] getRawKey(final String key) throws Exception {
		final byte[] digest=MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		final byte[] raw=new byte[16];
		System.arraycopy(digest,0,raw,0,raw.length);
		return raw;
	}

	public static String encrypt(final String cleartext,final byte[] raw) throws Exception {
		final byte[] iv=new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		final byte[] encrypted=cipher(Cipher.ENCRYPT_MODE,raw,iv).doFinal(cleartext.getBytes("UTF-8"));
		final byte[] out=new byte[iv.length+encrypted.length];
		System.arraycopy(iv,0,out,0,iv.length);
		System.arraycopy(encrypted,0,out,iv.length,encrypted.length);
		return Base64.encodeToString(out,Base64.NO_WRAP);
	}

	public static String decrypt(final String encrypted,final byte[] raw) throws Exception {
		final byte[] in=Base64.decode(encrypted,Base64.NO_WRAP);
		final byte[] iv=new byte[IV_LENGTH];
		System.arraycopy(in,0,iv,0,iv.length);
		return new String(cipher(Cipher.DECRYPT_MODE,raw,iv).doFinal(in,iv.length,in.length-iv.length),"UTF-8");
	}

	private static Cipher cipher(final int mode,final byte[] raw,final byte[] iv) throws Exception {
		final Cipher cipher=Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode,new SecretKeySpec(raw,"AES"),new GCMParameterSpec(128,iv));
		return cipher;
	}
}
