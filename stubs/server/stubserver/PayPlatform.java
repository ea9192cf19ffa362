// Stands in for the medical-insurance payment platform (CommonConstant.PAYWITHOUTCARD_URL): it takes no money, so every payment ends unpaid unless a test sets paid.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * The platform's protocol: the request is {"encrptedkey": RSA_platform(Base64 DES key),
 * "encrpteddata": DES(UTF-8 JSON)} and the reply {"encrpteddata": DES(UTF-8 JSON)} with the same
 * key; "transtype" picks the operation and "resultcode" "0" means done. The pay orders are those
 * BookingService.s8008020015 puts on the appointments.
 */
public class PayPlatform implements HttpHandler {
	/** Whether a payment goes through. Only test code sets it: this stand-in charges no account. */
	public volatile boolean paid = false;
	private final PrivateKey key;
	private final Seed seed;

	PayPlatform(String stubsDir, Seed seed) throws Exception {
		this.seed = seed;
		key = PspCrypto.privateKey(new File(stubsDir, "keys/paywithoutcard_platform.pk8"));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		synchronized (seed) {
			try {
				JSONObject body = new JSONObject(new String(StubServer.read(ex.getRequestBody()), StandardCharsets.UTF_8));
				String k64 = new String(PspCrypto.rsa(Cipher.DECRYPT_MODE,
						Base64.getDecoder().decode(body.getString("encrptedkey")), key), StandardCharsets.UTF_8);
				byte[] des = Base64.getDecoder().decode(k64);
				JSONObject req = new JSONObject(new String(PspCrypto.des(Cipher.DECRYPT_MODE,
						Base64.getDecoder().decode(body.getString("encrpteddata")), des), StandardCharsets.UTF_8));
				StubServer.log("pay " + req);
				JSONObject reply = answer(req);
				String sealed = Base64.getEncoder().encodeToString(
						PspCrypto.des(Cipher.ENCRYPT_MODE, reply.toString().getBytes(StandardCharsets.UTF_8), des));
				StubServer.send(ex, 200, "application/json; charset=UTF-8",
						new JSONObject().put("encrpteddata", sealed).toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
				StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	static JSONObject result(String code, String message) throws Exception {
		return new JSONObject().put("resultcode", code).put("resultmsg", message);
	}

	JSONObject answer(JSONObject req) throws Exception {
		if (req.optString("transtype").equals("rstPWDApply") || req.optString("transtype").equals("rstPWD")) {
			return resetPassword(req);
		}
		JSONObject order = new BookingService(seed).orderOfPayment(req.optString("orderid"));
		if (order == null) {
			order = new ClinicService(seed).orderOfPayment(req.optString("orderid")); // a clinic pay order
		}
		JSONObject pay = order == null ? null : order.getJSONObject("payorder");
		if (pay == null || !pay.optString("payordersecuritycode").equals(req.optString("ordervalidcode"))) {
			return result("2", "支付订单不存在或已失效");
		}
		String transtype = req.optString("transtype");
		if (transtype.equals("queryOrder")) {
			return BookingService.copy(pay, "akc264", "akc260", "akc255", "sino", "busicycleno", "hospname", "createtime", "orderdesc")
					.put("resultcode", "0").put("resultmsg", "查询成功").put("paymenttype", "1");
		}
		if (pay.optString("paid").equals("1")) {
			return result("2", "该订单已支付");
		}
		if (transtype.equals("payApply")) {
			seed.sendSms(pay.optString("payphone"));
			return result("0", "短信验证码已发送");
		}
		if (!transtype.equals("outpatientPayment")) {
			return result("2", "不支持的交易类型");
		}
		String code = seed.smsCodes.get(pay.optString("payphone"));
		if (code == null || !code.equals(req.optString("phonevalidcode"))) {
			return result("3", "短信验证码错误或已失效，请重新获取");
		}
		seed.smsCodes.remove(pay.optString("payphone"));
		if (!paid) {
			return result("2", "扣款未成功，订单未支付");
		}
		pay.put("paid", "1");
		return BookingService.copy(pay, "busicycleno", "akc264", "akc260", "akc255").put("resultcode", "0")
				.put("resultmsg", "支付成功").put("orderid", pay.optString("sipayorderid"))
				.put("paytime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
	}

	/**
	 * rstPWDApply sends an SMS code to the phone registered for the insurance number sipno (the
	 * typed phone must be that one); rstPWD sets the number's payment password (upper-case MD5, kept
	 * in seed "paypasswords") when the code matches.
	 */
	JSONObject resetPassword(JSONObject req) throws Exception {
		String phone = seed.registeredPhone(req.optString("sipno"));
		if (phone == null || req.optString("sipno").isEmpty()) {
			return result("2", "未查询到该医保编号的参保信息");
		}
		if (req.optString("transtype").equals("rstPWDApply")) {
			if (!phone.equals(req.optString("phoneno"))) {
				return result("1", "手机号码与医保登记的手机号码不一致");
			}
			seed.sendSms(phone);
			return result("0", "短信验证码已发送");
		}
		String code = seed.smsCodes.get(phone);
		if (code == null || !code.equals(req.optString("phonevalidcode"))) {
			return result("3", "短信验证码错误或已失效，请重新获取");
		}
		if (!req.optString("paypwd").matches("[0-9A-F]{32}")) {
			return result("2", "支付密码格式有误");
		}
		seed.smsCodes.remove(phone);
		JSONObject passwords = seed.data.optJSONObject("paypasswords");
		if (passwords == null) {
			seed.data.put("paypasswords", passwords = new JSONObject());
		}
		passwords.put(req.optString("sipno"), req.optString("paypwd"));
		return result("0", "重置密码成功");
	}
}
