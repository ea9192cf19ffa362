package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pspenv envelope: the header is RSA-encrypted with the server's key, the body with the
 * server's key (mode 1) or with the DES key registered under secretkeyid (mode 2), plain text in
 * GBK; replies are UTF-8, encrypted for the client's key (mode 1) or with the same DES key.
 */
public class PspCrypto {
	static final Charset GBK = Charset.forName("GBK");
	private final PrivateKey serverKey;
	private final PublicKey clientKey;
	private final Seed seed;

	PspCrypto(String stubsDir, Seed seed) throws Exception {
		this.seed = seed;
		serverKey = privateKey(new File(stubsDir, "keys/psp_server.pk8"));
		clientKey = CertificateFactory.getInstance("X.509")
				.generateCertificate(Files.newInputStream(new File(stubsDir, "keys/psp_client.crt").toPath())).getPublicKey();
	}

	static PrivateKey privateKey(File file) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
	}

	PspRequest open(String text) throws Exception {
		JSONObject env = new JSONObject(text).getJSONObject("pspenv");
		JSONObject pilot = env.getJSONObject("psppilot");
		PspRequest req = new PspRequest();
		req.serviceid = pilot.optString("serviceid");
		req.mode = pilot.optString("encryptkeymode");
		req.userid = pilot.optString("userid");
		String header = env.getJSONObject("pspheader").optString("encrypteddata");
		if (!header.isEmpty()) {
			req.header = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(header), serverKey), GBK));
		}
		req.key = seed.keys.get(req.header.optString("secretkeyid"));
		String body = env.getJSONObject("pspbody").optString("encrypteddata");
		byte[] plain = null;
		if ("1".equals(req.mode)) {
			plain = rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body), serverKey);
		} else if (req.key != null && !body.isEmpty()) {
			plain = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body), req.key);
		}
		if (plain != null) {
			JSONObject wrapper = new JSONObject(new String(plain, GBK));
			Object data = wrapper.opt("data");
			req.data = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
		}
		return req;
	}

	String seal(PspRequest req, PspReply reply) throws Exception {
		JSONObject pilot = new JSONObject().put("statuscode", reply.statuscode).put("statusmessage", reply.statusmessage)
				.put("serviceid", req.serviceid).put("encryptkeymode", req.mode).put("headerencryptedflag", "0");
		JSONObject body = new JSONObject();
		byte[] plain = new JSONObject().put("data", reply.data).toString().getBytes(StandardCharsets.UTF_8);
		if ("1".equals(req.mode)) {
			body.put("encrypteddata", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, plain, clientKey)));
			pilot.put("bodyencryptedflag", "1");
		} else if (req.key != null) {
			body.put("encrypteddata", Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, plain, req.key)));
			pilot.put("bodyencryptedflag", "1");
		} else {
			// no key to answer with: the status says so, in clear
			pilot.put("statuscode", "900002").put("statusmessage", "密钥无效，请重新获取密钥").put("bodyencryptedflag", "0");
			body.put("data", new JSONObject());
		}
		return new JSONObject().put("pspenv", new JSONObject().put("psppilot", pilot).put("pspheader", new JSONObject())
				.put("pspbody", body)).toString();
	}

	static byte[] rsa(int mode, byte[] data, java.security.Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		int block = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
		int segment = mode == Cipher.ENCRYPT_MODE ? block - 11 : block;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += segment) {
			out.write(cipher.doFinal(data, offset, Math.min(segment, data.length - offset)));
		}
		return out.toByteArray();
	}

	static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}
}
