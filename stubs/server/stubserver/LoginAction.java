package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** /LoginAction.do: log in and the account calls, over the insured people of the seed data. */
public class LoginAction extends Handler {
	public LoginAction(Seed seed) {
		super(seed);
	}

	/** The person's fields as login and BinDinglogin return them (lowercase). */
	static SiReply session(JSONObject person) throws Exception {
		return SiReply.ok().params(person, "aac001", "aac002", "aac003", "aac004", "aac006", "aae005", "aab004", "bae916", "aab301")
				.param("aab034_code", person.optString("aab034")).param("pwd", person.optString("pwd"));
	}

	public SiReply login(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在");
		}
		if (person.optString("pwd").isEmpty()) {
			return SiReply.fail("该医保卡号尚未注册，请先注册");
		}
		if (!person.optString("pwd").equalsIgnoreCase(req.get("pwd"))) {
			return SiReply.fail("密码错误");
		}
		person.put("userId", req.get("userId")).put("channelId", req.get("channelId"));
		return session(person);
	}

	/** The region list of the register screen: NAME as the screen maps it to a code. */
	public SiReply getRegion(SiRequest req) throws Exception {
		return SiReply.ok().rows(seed.list("regions"));
	}

	/** Checks card, phone and region against the insured people before an account is made. */
	public SiReply registerValidate(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在，请核对后重新输入");
		}
		if (!person.optString("aab034").equals(req.get("aab034"))) {
			return SiReply.fail("该医保卡号不属于所选的分中心");
		}
		if (!person.optString("aae005").equals(req.get("aae005"))) {
			return SiReply.fail("手机号码与医保中心登记的不一致");
		}
		if (!person.optString("pwd").isEmpty()) {
			return SiReply.fail("该医保卡号已注册，请直接登录");
		}
		JSONObject region = seed.find("regions", "AAB034", person.optString("aab034"));
		return SiReply.ok().param("AAC003", person.optString("aac003")).param("AAC004", person.optString("aac004"))
				.param("AAC006", person.optString("aac006")).param("AAC002", person.optString("aac002"))
				.param("AAB004", person.optString("aab004")).param("BAE916", person.optString("bae916"))
				.param("AAB034_CODE", person.optString("aab034")).param("AAB034", region == null ? "" : region.optString("NAME"));
	}

	/** Sends an SMS code to the phone the insured person registered with the centre. */
	public SiReply getVerifyCode(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null || person.optString("aae005").isEmpty() || !person.optString("aae005").equals(req.get("aae005"))) {
			return SiReply.fail("手机号码与医保中心登记的不一致");
		}
		seed.sendSms(person.optString("aae005"));
		return SiReply.ok();
	}

	/** Whether the code is the one last sent to the person's phone; a code works once. */
	private boolean useSmsCode(JSONObject person, String code) {
		String phone = person.optString("aae005");
		if (code.isEmpty() || !code.equals(seed.smsCodes.get(phone))) {
			return false;
		}
		seed.smsCodes.remove(phone);
		return true;
	}

	/**
	 * Makes the account: with the SMS code, or (verifyCode "no", the binding screen) with the phone and
	 * password of the account that binds it; a card that already has an account keeps it then.
	 */
	public SiReply register(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在");
		}
		if (req.get("pwd").isEmpty()) {
			return SiReply.fail("密码不能为空");
		}
		if ("no".equals(req.get("verifyCode"))) {
			JSONObject binder = seed.find("people", "aae005", req.get("aae005"));
			if (binder == null || binder.optString("pwd").isEmpty() || !binder.optString("pwd").equalsIgnoreCase(req.get("pwd"))) {
				return SiReply.fail("绑定人的账号信息有误");
			}
			if (person.optString("pwd").isEmpty()) {
				person.put("pwd", req.get("pwd").toLowerCase());
			}
			return SiReply.ok();
		}
		if (!person.optString("pwd").isEmpty()) {
			return SiReply.fail("该医保卡号已注册，请直接登录");
		}
		if (!person.optString("aae005").equals(req.get("aae005"))) {
			return SiReply.fail("手机号码与医保中心登记的不一致");
		}
		if (!useSmsCode(person, req.get("verifyCode"))) {
			return SiReply.fail("短信验证码错误");
		}
		person.put("pwd", req.get("pwd").toLowerCase());
		return SiReply.ok();
	}

	/** Changes the PIN of the account whose old PIN is given. */
	public SiReply changePWD(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null || person.optString("pwd").isEmpty() || !person.optString("pwd").equalsIgnoreCase(req.get("oldPWD"))) {
			return SiReply.fail("原密码错误");
		}
		if (req.get("newPWD").isEmpty()) {
			return SiReply.fail("新密码不能为空");
		}
		person.put("pwd", req.get("newPWD").toLowerCase());
		return SiReply.ok();
	}

	private static final String[] QUESTIONS = { "question_one", "question_two", "question_three" };
	private static final String[] ANSWERS = { "answer_one", "answer_two", "answer_three" };

	/** Keeps the account's three reset questions and answers. */
	public SiReply setPWDquestion(SiRequest req) throws Exception {
		JSONObject person = req.account();
		if (person == null) {
			return SiReply.fail("请先登录");
		}
		for (int i = 0; i < 3; i++) {
			if (req.get(QUESTIONS[i]).isEmpty() || req.get(ANSWERS[i]).isEmpty()) {
				return SiReply.fail("请回答全部三个问题");
			}
		}
		for (int i = 0; i < 3; i++) {
			person.put(QUESTIONS[i], req.get(QUESTIONS[i])).put(ANSWERS[i], req.get(ANSWERS[i]));
		}
		return SiReply.ok();
	}

	/**
	 * Resets a forgotten PIN: with vcode, by the SMS code; with answers, by the reset questions (without
	 * newPWD only checking the answers); with neither, answers the account's questions.
	 */
	public SiReply resetPWD(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null || person.optString("pwd").isEmpty()) {
			return SiReply.fail("该医保卡号尚未注册，请先注册");
		}
		if (req.params.containsKey("vcode")) {
			if (!useSmsCode(person, req.get("vcode"))) {
				return SiReply.fail("短信验证码错误");
			}
		} else {
			if (person.optString("question_one").isEmpty()) {
				return SiReply.fail("该账号未设置密码重置问题");
			}
			if (!req.params.containsKey("answer_one")) {
				return SiReply.ok().params(person, QUESTIONS);
			}
			for (int i = 0; i < 3; i++) {
				if (!person.optString(QUESTIONS[i]).equals(req.get(QUESTIONS[i])) || !person.optString(ANSWERS[i]).equals(req.get(ANSWERS[i]))) {
					return SiReply.fail("密码重置问题的答案不正确");
				}
			}
			if (!req.params.containsKey("newPWD")) {
				return SiReply.ok().params(person, QUESTIONS);
			}
		}
		if (req.get("newPWD").isEmpty()) {
			return SiReply.fail("新密码不能为空");
		}
		person.put("pwd", req.get("newPWD").toLowerCase());
		return SiReply.ok();
	}

	/** The insured person to bind, who must belong to the binding user's region. */
	public SiReply setBinDing(SiRequest req) throws Exception {
		JSONObject person = seed.find("people", "aac001", req.get("aac001"));
		if (person == null) {
			return SiReply.fail("医保卡号不存在");
		}
		if (!person.optString("aab034").equals(req.get("aab034"))) {
			return SiReply.fail("只能绑定本分中心的参保人");
		}
		return SiReply.ok().param("AAC002", person.optString("aac002")).param("AAC003", person.optString("aac003"))
				.param("AAC004", person.optString("aac004")).param("AAC006", person.optString("aac006"))
				.param("AAB004", person.optString("aab004")).param("BAE916", person.optString("bae916"));
	}

	/** Binds the account fuaae001 to the account zhuaae001. */
	public SiReply BinDingUser(SiRequest req) throws Exception {
		String main = req.get("zhuaae001"), bound = req.get("fuaae001");
		JSONObject owner = seed.find("people", "aac001", main), person = seed.find("people", "aac001", bound);
		if (owner == null || owner.optString("pwd").isEmpty() || person == null || person.optString("pwd").isEmpty()) {
			return SiReply.fail("账号不存在或尚未注册");
		}
		if (main.equals(bound)) {
			return SiReply.fail("不能绑定本人的账号");
		}
		JSONArray bindings = seed.list("bindings");
		for (int i = 0; i < bindings.length(); i++) {
			JSONObject b = bindings.getJSONObject(i);
			if (b.optString("zhuaae001").equals(main) && b.optString("fuaae001").equals(bound)) {
				return SiReply.fail("该账号已绑定");
			}
		}
		bindings.put(new JSONObject().put("zhuaae001", main).put("fuaae001", bound));
		return SiReply.ok();
	}

	/** The accounts bound to aac001 (the screen adds the user's own). */
	public SiReply QueryBinDing(SiRequest req) throws Exception {
		JSONArray bindings = seed.list("bindings"), rows = new JSONArray();
		for (int i = 0; i < bindings.length(); i++) {
			JSONObject b = bindings.getJSONObject(i);
			if (b.optString("zhuaae001").equals(req.get("aac001"))) {
				JSONObject person = seed.find("people", "aac001", b.optString("fuaae001"));
				rows.put(new JSONObject().put("BOUNDCARD", b.optString("fuaae001")).put("NAME", person == null ? "" : person.optString("aac003")));
			}
		}
		return SiReply.ok().rows(SiReply.page(rows, 0, 20));
	}

	/** Switches to a bound account (or back to the account that bound it): a session like login's. */
	public SiReply BinDinglogin(SiRequest req) throws Exception {
		String card = req.get("aac001");
		JSONObject person = seed.find("people", "aac001", card);
		if (person == null || person.optString("pwd").isEmpty()
				|| seed.find("bindings", "fuaae001", card) == null && seed.find("bindings", "zhuaae001", card) == null) {
			return SiReply.fail("该账号未绑定");
		}
		person.put("userId", req.get("userId")).put("channelId", req.get("channelId"));
		return session(person);
	}
}
