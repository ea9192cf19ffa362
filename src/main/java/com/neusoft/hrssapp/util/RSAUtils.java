/*
 * Wraps SigEncUtil for the payment platform. It reads a certificate's public key, exports an RSA
 * public key as Base64 DER, and encrypts UTF-8 text with a Base64 DER public key.
 */
package com.neusoft.hrssapp.util;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * 无卡支付平台的RSA处理：平台证书在assets中，DES会话密钥以平台公钥加密后发送。
 */
public class RSAUtils {
	/** 支付平台证书（assets） */
	public static String paywithoutcard_certificate_path = "paywithoutcard_platform.crt";

	/**
	 * Returns null when the asset cannot be read or parsed, because SigEncUtil prints the error
	 * and returns null.
	 */
	public static PublicKey getPubKeyFromCrt(Context context, String path) {
		return SigEncUtil.getPubKeyFromCrt(context, path);
	}

	/**
	 * 公钥的ASN.1(X.509 DER)编码，Base64字符串
	 */
	public static String getAnsPublicKey(RSAPublicKey publicKey) {
		return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * 用Base64编码的公钥加密字符串(UTF-8)，返回Base64密文
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		// The key text must be Base64 X.509 DER, the form getAnsPublicKey produces, so the two
		// methods work as a pair.
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
		return Base64.encodeToString(SigEncUtil.encryptByPublicKey(data.getBytes("UTF-8"), key), Base64.NO_WRAP);
	}
}
