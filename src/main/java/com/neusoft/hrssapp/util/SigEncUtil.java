/*
 * Loads RSA keys from assets and performs RSA and DES encryption for messages. Certificate and
 * private-key loading print the stack trace and return null on any failure, so callers must check
 * the result before using it. RSA work is split into blocks sized from the key's modulus, so input
 * of any length is handled. DES uses a fresh 8-byte key from getDESKey.
 */
package com.neusoft.hrssapp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：服务器证书中的公钥加密报文头，客户端私钥解密服务器的非对称响应，DES对称加解密报文体。
 * 证书和私钥放在assets中。
 */
public class SigEncUtil {
	/** 服务器证书（assets） */
	public static String crt_file_path = "psp_server.crt";
	/** 客户端私钥，PKCS#8（assets） */
	public static String private_key_file_path = "psp_client.pk8";

	private static final String RSA = "RSA/ECB/PKCS1Padding";
	private static final String DES = "DES/ECB/PKCS5Padding";

	public static PublicKey getPubKeyFromCrt(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static PrivateKey getPrivateKey(Context context) {
		try {
			InputStream in = context.getAssets().open(private_key_file_path);
			try {
				return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readAll(in)));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * RSA公钥加密，按密钥长度分段
	 */
	public static byte[] encryptByPublicKey(byte[] data, PublicKey key) throws Exception {
		// PKCS#1 padding takes 11 bytes per block. A 2048-bit key (256-byte blocks) therefore
		// encrypts at most 245 bytes at a time: 500 bytes become blocks of 245, 245 and 10, giving
		// 768 bytes of ciphertext.
		return rsa(Cipher.ENCRYPT_MODE, data, key, blockSize(key) - 11);
	}

	/**
	 * RSA私钥解密，按密钥长度分段
	 */
	public static byte[] decryptByPrivateKey(byte[] data, PrivateKey key) throws Exception {
		// Ciphertext is read in whole modulus-sized blocks, so its length must be a multiple of
		// the block size.
		return rsa(Cipher.DECRYPT_MODE, data, key, blockSize(key));
	}

	/**
	 * 生成随机的DES密钥（8字节）
	 */
	public static byte[] getDESKey() {
		try {
			// The generated key's encoding is its raw 8 bytes, ready for encryptDes and
			// decryptDes.
			return KeyGenerator.getInstance("DES").generateKey().getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] encryptDes(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	public static byte[] decryptDes(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(DES);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}

	private static int blockSize(Key key) {
		// Rounds the modulus bit length up to whole bytes: 2048 bits give 256, and 1023 bits give
		// 128.
		return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
	}

	private static byte[] rsa(int mode, byte[] data, Key key, int segment) throws Exception {
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += segment) {
			// doFinal resets the cipher, so one instance pads and processes each segment on its
			// own. Empty data gives an empty result.
			out.write(cipher.doFinal(data, offset, Math.min(segment, data.length - offset)));
		}
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4 KB chunks until read returns -1, so the whole file is read whatever its
		// size.
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
