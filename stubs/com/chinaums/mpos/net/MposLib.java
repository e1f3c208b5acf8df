// Stand-in for the mPOS SDK's native crypto library MposLib (SDK not served by any registry), on javax.crypto.
package com.chinaums.mpos.net;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加密：由随机串派生密钥，AES/CBC(零向量)加解密，HmacSHA256取前8字节作MAC，RSA加密随机串
 */
public class MposLib {

	public static byte[] genWKey(String rand) {
		return derive("W" + rand);
	}

	public static byte[] genMKey(String rand) {
		return derive("M" + rand);
	}

	/** SHA-256 前16字节 */
	private static byte[] derive(String seed) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(hash, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encrypt(byte[] data, byte[] key) {
		return aes(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return aes(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] aes(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 8字节MAC */
	public static byte[] mac(byte[] data, byte[] key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Arrays.copyOf(mac.doFinal(data), 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 用前置公钥加密，结果左补零至模长 */
	public static byte[] rsa_encrypt(byte[] data, String modulusHex, String exponentHex, int modLen) {
		try {
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulusHex, 16),
					new BigInteger(exponentHex, 16));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
			byte[] enc = cipher.doFinal(data);
			byte[] out = new byte[modLen];
			System.arraycopy(enc, 0, out, modLen - enc.length, enc.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
