/*
 * Builds encrypted JSON envelopes, posts them synchronously over HTTP, and turns the decrypted
 * replies into HashMaps and lists. The first sendHttpRequest loads keys into the static fields,
 * wraps a plain pilot, an RSA-encrypted header and an optionally encrypted body under "pspenv",
 * and parses the reply text into a JSONObject. Callers pass the reply's pilot and body to a
 * decrypt method. That method chooses private-key or DES decryption from encryptkeymode, unwraps
 * "data" and flattens "rows" through getJSONToHashMap. The DES paths read a Base64 key from the
 * "lock" preferences; the second sendHttpRequest and decryptData use a caller-supplied DES key
 * instead.
 */
package com.neusoft.hrssapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.neusoft.sihelper.util.Constant;

import framework.utilBase.MD5Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求类，进行了加密处理
 */
@SuppressLint({"SimpleDateFormat", "WorldReadableFiles", "ShowToast"})
public class HttpRequestService {

	// 公钥、私钥对象
	public static PublicKey pubkey = null;
	// Both key fields are static, so every caller shares them. Within this class only the first
	// sendHttpRequest assigns them, at the start of each envelope request. The encrypt and decrypt
	// helpers read whatever that latest request loaded. Decrypting a reply with encryptkeymode "1"
	// therefore depends on prikeyKey having been loaded before.
	public static PrivateKey prikeyKey = null;

	/**
	 * 发送请求
	 * 
	 * @param activity
	 *            当前界面
	 * @param httpPacketsObject
	 *            报文参数对象
	 * @param dataHashMap
	 *            消息体数据
	 * @return 交易返回的JSON数据
	 */
	public static JSONObject sendHttpRequest(Activity activity,
			HttpPacketsObject httpPacketsObject,
			HashMap<String, String> dataHashMap) {

		// 获取公钥
		pubkey = SigEncUtil.getPubKeyFromCrt(activity,
				SigEncUtil.crt_file_path);

		// 获取私钥
		prikeyKey = SigEncUtil.getPrivateKey(activity);

		// 声明返回结果
		JSONObject returnJSON = null;

		// 获取请求方式及配置
		HttpClient client = HttpClientFactory.getHttpClient();
		// Envelope requests go to CommonConstant.serverURL. The card-less payment overload further
		// down posts to a different URL with a different body layout.
		HttpPost post = new HttpPost(CommonConstant.serverURL);
		// This adds a plain request header named "charset". The body's actual encoding is set
		// separately on the StringEntity below.
		post.addHeader("charset", "UTF-8");

		try {
			/**
			 * 组装数据
			 */
			JSONObject headerJSON = new JSONObject(); // 头部信息
			// The placeholder object is replaced at once. The header is always encrypted with the
			// public key, whatever headerencryptedflag says, because getHeaderEncryptData calls
			// encryptUnSymmetryData unconditionally. On any failure it returns an empty object
			// instead of throwing.
			headerJSON = getHeaderEncryptData(activity, httpPacketsObject);

			JSONObject bodyJSON = new JSONObject(); // 消息体信息
			// Body handling follows the two flags. With bodyencryptedflag "1", encryptkeymode "1"
			// uses the public key and "2" uses the stored DES key. With any other
			// bodyencryptedflag the data is sent in clear. The same flag values are also written
			// into the pilot below.
			bodyJSON = getBodyEncryptData(activity, dataHashMap,
					httpPacketsObject.getBodyencryptedflag(),
					httpPacketsObject.getEncryptkeymode());

			JSONObject pilotJSON = new JSONObject(); // 头部信息
			// The pilot is never encrypted and carries the identification and flag fields: a fixed
			// source system id, the user id from Constant.aac001 and the service id from the
			// packet object.
			pilotJSON.put("version", CommonConstant.PILOT_VERSION);
			pilotJSON.put("srcsysid", "10001"); // 源系统
			pilotJSON.put("userid", Constant.aac001); // 员工编号
			pilotJSON.put("serviceid", httpPacketsObject.getServiceid()); // 远程方法

			// 获取请求发送时间
			SimpleDateFormat format_out = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Building the formatter per call avoids sharing a SimpleDateFormat, which is not
			// thread-safe, between callers. The time comes from the device clock in its default
			// time zone.
			String tempdate = format_out.format(new Date());
			pilotJSON.put("invokedatetime", tempdate); // 请求发送时间
			pilotJSON.put("encryptkeymode",
					httpPacketsObject.getEncryptkeymode()); // 加密方式，1非对称加密，2对称加密
			pilotJSON.put("headerencryptedflag",
					httpPacketsObject.getHeaderencryptedflag()); // 消息头是否需要加密
			pilotJSON.put("bodyencryptedflag",
					httpPacketsObject.getBodyencryptedflag()); // 消息体是否需要加密
			// statuscode and statusmessage are sent as the fixed placeholder "x" on every request.
			pilotJSON.put("statuscode", "x"); // 状态码
			pilotJSON.put("statusmessage", "x"); // 状态信息
			// A null district id becomes "" so the key is still written. JSONObject.put with a
			// null value removes the key instead of storing it.
			String districtid = (httpPacketsObject.getDistrictid() == null) ? ""
					: httpPacketsObject.getDistrictid();
			// 行政区划代码
			pilotJSON.put("districtid", districtid);

			// 将数据组装为头数据
			JSONObject pspenvJSON = new JSONObject();
			// The resulting body has the shape
			// {"pspenv":{"psppilot":{...},"pspheader":{"encrypteddata":"..."},"pspbody":{...}}}.
			// The decrypt methods below take psppilot and pspbody objects laid out the same way.
			pspenvJSON.put("psppilot", pilotJSON);
			pspenvJSON.put("pspheader", headerJSON);
			pspenvJSON.put("pspbody", bodyJSON);

			JSONObject requestJSON = new JSONObject();
			requestJSON.put("pspenv", pspenvJSON);

			// 转换格式，设置URL的Header
			StringEntity sEntity = new StringEntity(requestJSON.toString(),
					"UTF-8");
			// The entity carries the UTF-8 bytes of the JSON text with a Content-Type of
			// application/json. The encrypted parts are already Base64 text, so only the pilot and
			// an unencrypted body depend on this encoding.
			sEntity.setContentEncoding("UTF-8");
			sEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			post.setEntity(sEntity);

			// 执行请求操作，并拿到结果（同步阻塞）
			HttpResponse response = client.execute(post);

			// 获取结果码
			int result = response.getStatusLine().getStatusCode();

			// 请求和响应都成功
			if (result == 200) {
				// 设置编码格式
				response.addHeader("charset", "UTF-8");

				// 拿到返回的HttpEntity对象
				InputStream inStream = (InputStream) response.getEntity()
						.getContent();
				// readLine drops line terminators, so each line is re-appended with "\n". A
				// one-line reply such as {"a":1} becomes {"a":1} plus a newline, which JSONObject
				// still parses because trailing whitespace is allowed.
				StringBuilder returnData = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inStream, "utf-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						returnData.append(line + "\n");
					}
				} finally {
					// 关闭流
					inStream.close();
				}

				// 打印返回的结果
				Log.i("json_str", returnData.toString());

				// 空校验
				if ("".equals(returnData.toString())
						|| null == returnData.toString()) {
					// Inside the 200 branch, only a completely empty response body gives null
					// here. Any body with at least one line ends in "\n" and goes to the parser.
					// For example, a blank line yields "\n", which fails to parse and ends in the
					// JSONException catch below.
					returnJSON = null;
				} else {
					// The whole reply object is returned without unwrapping pspenv.
					returnJSON = new JSONObject(returnData.toString());
				}
			} else if (response.getEntity() != null) {
				// 释放连接
				response.getEntity().consumeContent();
			}

			// 404
			if (result == 404) {
				// For a 404 the entity has already been consumed by the non-200 branch above. The
				// user is told the service address is wrong and null is returned. Other non-200
				// codes return null silently, since returnJSON is still null from its declaration.
				Toast.makeText(activity.getApplicationContext(),
						"很抱歉,服务不存在,请检查连接服务地址", Toast.LENGTH_LONG).show();
				returnJSON = null;
			}
		} catch (UnsupportedEncodingException e) {
			// Each handled failure shows a toast on the activity's application context and yields
			// null. A null return therefore covers empty replies, non-200 statuses, network errors
			// and unparseable JSON alike. UnsupportedEncodingException has to be caught before
			// IOException because it is a subclass of it.
			Toast.makeText(activity.getApplicationContext(), "编码格式异常",
					Toast.LENGTH_LONG).show();
			Log.w("---编码异常---", e.getMessage());
			returnJSON = null;
		} catch (ClientProtocolException e) {
			Toast.makeText(activity.getApplicationContext(), "客户端协议异常",
					Toast.LENGTH_LONG).show();
			Log.w("---请求异常---", e.getMessage());
			returnJSON = null;
		} catch (IOException e) {
			// Unlike the other branches, the IOException branch writes no log entry, so timeouts
			// and connection failures show only the toast.
			Toast.makeText(activity.getApplicationContext(),
					"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG).show();
			returnJSON = null;
		} catch (JSONException e) {
			// JSONException here comes from building the pilot or parsing the reply. Exceptions
			// raised while encrypting the header or body are absorbed inside getHeaderEncryptData
			// and getBodyEncryptData. They surface only as empty or partial parts of the envelope.
			Toast.makeText(activity.getApplicationContext(), "数据格式异常！",
					Toast.LENGTH_LONG).show();
			Log.w("---解析异常---", e.getMessage());
			returnJSON = null;
		}
		// Unchecked exceptions outside the four caught types propagate to the caller. For example,
		// a null httpPacketsObject fails when its body flag is read.
		return returnJSON;
	}

	/**
	 * 将消息头进行非对称加密，并将结果封装为指定格式
	 */
	public static JSONObject getHeaderEncryptData(Activity activity,
			HttpPacketsObject httpPacketsObject) {
		// The header object is built in clear, serialized, encrypted with the static public key,
		// and only the Base64 ciphertext is stored under "encrypteddata". Because out.put comes
		// last, any failure returns an empty {} rather than a partial header.
		JSONObject out = new JSONObject();
		try {
			JSONObject headerObject = new JSONObject();
			headerObject.put("srcsysauthtype",
					httpPacketsObject.getSrcsysauthtype());
			headerObject.put("srcsystoken", httpPacketsObject.getSrcsystoken());
			headerObject.put("userauthtype",
					httpPacketsObject.getUserauthtype());

			// MD5加密，用于识别用户
			headerObject.put("usertoken", MD5Util.getMD5String(Constant.aac001
					+ Constant.pwd));
			headerObject.put("secretkeyid", httpPacketsObject.getSecretkeyid());
			headerObject.put("batchno", httpPacketsObject.getBatchno());
			headerObject.put("srcmsgid", httpPacketsObject.getSrcmsgid());
			headerObject.put("desmsgid", httpPacketsObject.getDesmsgid());

			// 加密
			String base64_headerObjectStr = encryptUnSymmetryData(activity,
					headerObject.toString());
			out.put("encrypteddata", base64_headerObjectStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * 将消息体进行非对称加密或者对称加密，并将结果封装为指定格式
	 * 
	 * @param dataHashMap
	 * @param bodyencryptedflag
	 *            消息体是否进行加密，0不加密，1加密
	 * @param encryptkeymode
	 *            加密方式，1非对称加密，2对称加密
	 */
	@SuppressWarnings("rawtypes")
	public static JSONObject getBodyEncryptData(Activity activity,
			HashMap<String, String> dataHashMap, String bodyencryptedflag,
			String encryptkeymode) {
		// body is what gets returned, while bodyObject holds {"data":...}. In the clear case body
		// is replaced by bodyObject, giving {"data":{...},"encrypteddata":""}. In the encrypted
		// case the result holds only "encrypteddata" with the Base64 ciphertext.
		JSONObject body = new JSONObject();
		JSONObject bodyObject = new JSONObject();
		try {
			if (dataHashMap != null) {
				JSONObject dataObject = new JSONObject();
				// The raw Iterator and Map.Entry mean values are cast back to String. The checks
				// below turn a null or JSONObject.NULL value into "", so every entry's key appears
				// in the data object. A null key makes JSONObject.put throw, and the catch then
				// returns body as an empty object.
				Iterator iter = dataHashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String) entry.getKey();
					String val = null;

					// 值为JSONObject.NULL或null时置为空串
					if (entry.getValue() == JSONObject.NULL) {
						val = "";
					} else {
						if (entry.getValue() == null) {
							val = "";
						} else {
							val = (String) entry.getValue();
						}
					}
					dataObject.put(key, val);
				}
				bodyObject.put("data", dataObject);
			} else {
				// With no map, the data field is the string "{}", not a nested object, so the
				// serialized body contains "data":"{}" with quotes.
				bodyObject.put("data", "{}");
			}

			String base64_bodyObjectStr = "";
			// Both flags must be non-null here. A null flag throws NullPointerException, which the
			// catch turns into an empty body object. With flag "1" and a mode other than "1" or
			// "2", the data is neither encrypted nor copied, leaving only "encrypteddata":"".
			if (bodyencryptedflag.equals("1")) {
				// 需要加密
				if (encryptkeymode.equals("1")) {
					base64_bodyObjectStr = encryptUnSymmetryData(activity,
							bodyObject.toString());
				} else if (encryptkeymode.equals("2")) {
					base64_bodyObjectStr = encryptSymmetryData(activity,
							bodyObject.toString());
				}
			} else {
				// 不需要加密
				body = bodyObject;
			}
			body.put("encrypteddata", base64_bodyObjectStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * 非对称加密（公钥加密）
	 */
	public static String encryptUnSymmetryData(Activity activity,
			String obj_str) {
		// The text is turned into GB2312 bytes before public-key encryption. The cipher bytes are
		// Base64-encoded with NO_WRAP, so the result has no line breaks and fits in a JSON string.
		// Any checked failure is rethrown wrapped in a RuntimeException.
		try {

			// 对内容进行加密，得到字节数组
			byte[] byte_temp = SigEncUtil.encryptByPublicKey(
					obj_str.getBytes("GB2312"), pubkey);

			// 将字节数据通过BASE64算法转换为编码字符串（编码）
			String encrypteddata_base64 = Base64.encodeToString(byte_temp,
					Base64.NO_WRAP);
			return encrypteddata_base64;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 对称加密(DES加密)
	 */
	@SuppressLint("WorldReadableFiles")
	public static String encryptSymmetryData(Activity activity, String obj_str) {
		try {
			// 获取对称密钥
			SharedPreferences shareLock = activity.getSharedPreferences("lock",
					Context.MODE_PRIVATE);
			// The DES key is stored Base64-encoded under "secretkey" in the private "lock"
			// preferences file. getString falls back to "" when nothing is stored there.
			String Secretkey_Base64 = shareLock.getString("secretkey", "");

			// 校验密钥非空
			if (Secretkey_Base64 == null || Secretkey_Base64.equals("")) {
				Toast.makeText(activity.getApplicationContext(), "获取对称密钥失败！",
						Toast.LENGTH_LONG).show();
			}

			// 对内容进行加密，得到字节数组
			byte[] byte_temp = SigEncUtil.encryptDes(
					obj_str.getBytes("GB2312"),
					Base64.decode(Secretkey_Base64, Base64.NO_WRAP));

			// 将字节数据通过BASE64算法转换为编码字符串（编码）
			return Base64.encodeToString(byte_temp, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将消息头进行解密
	 * 
	 * @return 返回HashMap
	 */
	public static HashMap<String, Object> decryptHeaderData(Activity activity,
			JSONObject psppilot, JSONObject pspheader) {
		// The map starts empty and is returned unchanged when anything fails, so an empty result
		// means the header could not be read. The flag comes from the reply's pilot, not from the
		// request.
		HashMap<String, Object> dataHashMap = new HashMap<String, Object>();

		// 获取报文是否加密的标志
		String headerencryptedflag = psppilot.optString("headerencryptedflag");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			// Flag "0" uses the header object as received, and "1" decrypts its "encrypteddata"
			// string. Any other value, including a missing flag (optString gives ""), leaves
			// dataJSON null. getJSONToHashMap then throws NullPointerException before its own try,
			// which lands in the catch below and yields the empty map.
			if ("0".equals(headerencryptedflag)) {
				// 0报文没加密
				dataJSON = pspheader;
			} else if ("1".equals(headerencryptedflag)) {
				// 1报文已加密
				// 获取加密的headerDataStr
				String enc_str = pspheader.optString("encrypteddata");

				// 获取加密方式
				String encryptkeymode = psppilot.optString("encryptkeymode");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				// Mode "1" decrypts with the static private key and mode "2" with the DES key from
				// preferences. Here the Base64 text is decoded as received, without the backslash
				// stripping the body methods apply. With any other mode byte_getResponse stays
				// null, and building the String from it fails into the catch.
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences read = activity.getSharedPreferences(
							"lock", Context.MODE_PRIVATE);
					String Secretkey_Base64 = read.getString("secretkey", "");

					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						Toast.makeText(activity.getApplicationContext(),
								"获取对称密钥失败！", Toast.LENGTH_LONG).show();
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 解析消息头
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
			}

			// 将JSONObject转换为HashMap
			dataHashMap = getJSONToHashMap(dataJSON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataHashMap;
	}

	/**
	 * 将消息体进行解密，并将结果解析为HashMap（包含ArrayList）
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataForXnbPayChannelQuery(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {

		// Two lists are filled, one from "rows" and one from "paymenttypes". Either can end up
		// null, empty or filled. Both are stored in returnHashMap only after all seven scalar
		// fields have been read.
		ArrayList<HashMap<String, Object>> payLevels = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> payTypes = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			// Only flag "1" means the body is encrypted. Any other value, including a missing one,
			// takes the clear branch, which reads pspbody.data directly.
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				// Backslashes were removed from the Base64 text first; the Base64 alphabet has
				// none. Escaped slashes such as "ab\/cd" thus become "ab/cd" and decode. The mode
				// then selects private-key or DES decryption exactly as in decryptHeaderData.
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						// When this check trips, the exception ends decryption and the outer catch
						// returns the default result. decryptHeaderData instead shows a toast and
						// continues.
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				// The decrypted text must be an object with a "data" member. optJSONObject returns
				// null when that member is missing, and the next optJSONArray call on null throws,
				// leaving returnHashMap empty.
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			// "rows" is read three ways because it can arrive as an array of records, as an object
			// wrapping one record under "row", or not at all. For example, [{..},{..}] gives two
			// maps and {"row":{..}} gives one. An object without "row" sets the list to null. An
			// absent rows adds the whole data object as the only record, and a non-empty string
			// adds nothing.
			JSONArray rowsJSONArray = dataJSON.optJSONArray("rows");
			JSONObject rowsJSONObject = dataJSON.optJSONObject("rows");
			String rowsJSONStr = dataJSON.optString("rows");
			if (rowsJSONArray != null) {
				// 多条记录
				if (rowsJSONArray.length() > 0) {
					// optJSONObject(i) returns null for an element that is not an object.
					// getJSONToHashMap then throws, skipping the rest of the method, so
					// returnHashMap comes back empty.
					for (int i = 0; i < rowsJSONArray.length(); i++) {
						JSONObject payLevelJSONObject = rowsJSONArray
								.optJSONObject(i);
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(payLevelJSONObject);
						payLevels.add(payLevelHashMap);
					}
				}
			} else if (rowsJSONObject != null) {
				JSONObject payLevelJSONObject = rowsJSONObject
						.optJSONObject("row");
				if (payLevelJSONObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMap(payLevelJSONObject);
					payLevels.add(payLevelHashMap);
				} else {
					// Callers have to handle a null list as well as an empty one, since this
					// branch replaces the list with null.
					payLevels = null;
				}
			} else {
				if ("".equals(rowsJSONStr)) {
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						payLevels.add(payLevelHashMap);
					}
				}
			}

			JSONArray paymenttypesJSONArray = dataJSON
					.optJSONArray("paymenttypes");
			JSONObject paymenttypesJSONObject = dataJSON
					.optJSONObject("paymenttypes");
			String paymenttypeJSONStr = dataJSON.optString("paymenttypes");
			JSONObject paymenttypeJSONObject = new JSONObject();
			// "paymenttypes" gets the same three-shape handling as rows, with "paymenttype" as its
			// single-record wrapper.
			if (paymenttypesJSONArray != null) {
				// 可用支付方式(多个)
				if (paymenttypesJSONArray.length() > 0) {
					for (int i = 0; i < paymenttypesJSONArray.length(); i++) {
						JSONObject payTypeJSONObject = paymenttypesJSONArray
								.optJSONObject(i);
						HashMap<String, Object> payTypeHashMap = getJSONToHashMap(payTypeJSONObject);
						payTypes.add(payTypeHashMap);
					}
				}
			} else if (paymenttypesJSONObject != null) {
				JSONObject payTypeJSONObject = paymenttypesJSONObject
						.optJSONObject("paymenttype");
				if (payTypeJSONObject != null) {
					HashMap<String, Object> payTypeHashMap = getJSONToHashMap(payTypeJSONObject);
					payTypes.add(payTypeHashMap);
				} else {
					payTypes = null;
				}
			} else {
				// This fallback tests "rows", not "paymenttypes". When paymenttypes is absent and
				// rows is also absent, the whole data object is added as the only payment entry.
				// If rows is present, payTypes stays empty.
				if ("".equals(paymenttypeJSONStr)) {
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						payTypes.add(payLevelHashMap);
					}
				}
			}

			// get throws JSONException when a key is absent, so all seven keys must exist. The
			// first missing one jumps to the catch, leaving returnHashMap with only the keys
			// already put and without either list. A JSON null value is stored as JSONObject.NULL,
			// not as "".
			returnHashMap.put("AAE140", (dataJSON.get("AAE140") == null) ? ""
					: dataJSON.get("AAE140"));
			returnHashMap.put("AAE175",
					(dataJSON.get("AAE175") == null) ? "" : dataJSON
							.get("AAE175"));
			returnHashMap.put("AAC001",
					(dataJSON.get("AAC001") == null) ? "" : dataJSON
							.get("AAC001"));
			returnHashMap.put("AAE010",
					(dataJSON.get("AAE010") == null) ? "" : dataJSON
							.get("AAE010"));
			returnHashMap.put("AAB301",
					(dataJSON.get("AAB301") == null) ? "" : dataJSON
							.get("AAB301"));
			returnHashMap.put("AAE001",
					(dataJSON.get("AAE001") == null) ? "" : dataJSON
							.get("AAE001"));
			returnHashMap.put("AAC066",
					(dataJSON.get("AAC066") == null) ? "" : dataJSON
							.get("AAC066"));
			// Each list is null (object without its record wrapper), empty, or filled, following
			// the branches above.
			returnHashMap.put("payLevelList", payLevels);
			returnHashMap.put("payTypeList", payTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnHashMap;
	}

	/**
	 * 将消息体进行解密，并将结果解析为ArrayList<HashMap<String, Object>>
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyDataForXnbBuildOrder(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// The list holds at most one map, with "nextstepguide" and a nested "feature" map. An
		// empty list means decryption or one of the required fields failed.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			// The cast requires nextstepguide to be a JSON string; anything else raises
			// ClassCastException, which the catch also absorbs. feature must be an object holding
			// both busiorderid and financeorderid, because getJSONObject and getString throw when
			// these are absent.
			String nextstepguide = (String) dataJSON.get("nextstepguide");
			JSONObject featureJSONObject = dataJSON.getJSONObject("feature");
			String busiorderid = featureJSONObject.getString("busiorderid");
			String financeorderid = featureJSONObject
					.getString("financeorderid");
			HashMap<String, Object> featureHashMap = new HashMap<String, Object>();
			featureHashMap.put("busiorderid", busiorderid);
			featureHashMap.put("financeorderid", financeorderid);

			returnHashMap.put("nextstepguide", nextstepguide);
			returnHashMap.put("feature", featureHashMap);
			dataList.add(returnHashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * 将消息体进行解密，并将结果解析为ArrayList<HashMap<String, Object>>
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyDataForXnbOrderDetailQuery(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// Returns one map per record. Records from a rows array also receive four top-level fields
		// copied into them; a single wrapped row and the whole-object fallback do not.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			// These four fields must be present before rows are read, because get and getString
			// throw on absent keys. The cast also requires AAE240 to be a JSON string.
			String AAE240 = (String) dataJSON.get("AAE240");
			String AAC001 = dataJSON.getString("AAC001");
			String AAB301 = dataJSON.getString("AAB301");
			String AAB301NAME = dataJSON.getString("AAB301NAME");

			JSONArray rowsJSONArray = dataJSON.optJSONArray("rows");
			JSONObject rowsJSONObject = dataJSON.optJSONObject("rows");
			String rowsJSONStr = dataJSON.optString("rows");
			if (rowsJSONArray != null) {
				// 多条记录
				if (rowsJSONArray.length() > 0) {
					for (int i = 0; i < rowsJSONArray.length(); i++) {
						JSONObject templeJSONObject = rowsJSONArray
								.optJSONObject(i);
						// put writes into the row objects of the parsed reply itself, so in the
						// clear case the caller's pspbody is altered. The copied values overwrite
						// any same-named keys already in the row.
						templeJSONObject.put("AAB301", AAB301);
						templeJSONObject.put("AAB301NAME", AAB301NAME);
						templeJSONObject.put("AAC001", AAC001);
						templeJSONObject.put("AAE240", AAE240);
						HashMap<String, Object> detayHashMap = getJSONToHashMap(templeJSONObject);
						dataList.add(detayHashMap);
					}
				}
			} else if (rowsJSONObject != null) {
				JSONObject PrescriptionDetailJSONObject = rowsJSONObject
						.optJSONObject("row");
				if (PrescriptionDetailJSONObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMap(PrescriptionDetailJSONObject);
					dataList.add(payLevelHashMap);
				} else {
					// A rows object without "row" returns null instead of a list.
					dataList = null;
				}
			} else {
				if ("".equals(rowsJSONStr)) {
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						dataList.add(payLevelHashMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * 将消息体进行解密，并将结果解析为ArrayList<HashMap<String, Object>>
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyData(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// Generic form of the rows handling, reading no extra fields. It returns one map per array
		// record, one map for a wrapped "row", and null for a rows object lacking "row". With rows
		// absent it returns the data object as one record, and with rows a non-empty string an
		// empty list.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			JSONArray rowsJSONArray = dataJSON.optJSONArray("rows");
			JSONObject rowsJSONObject = dataJSON.optJSONObject("rows");
			String rowsJSONStr = dataJSON.optString("rows");
			if (rowsJSONArray != null) {
				// 多条记录
				if (rowsJSONArray.length() > 0) {
					for (int i = 0; i < rowsJSONArray.length(); i++) {
						JSONObject templeJSONObject = rowsJSONArray
								.optJSONObject(i);
						HashMap<String, Object> detayHashMap = getJSONToHashMap(templeJSONObject);
						dataList.add(detayHashMap);
					}
				}
			} else if (rowsJSONObject != null) {
				JSONObject PrescriptionDetailJSONObject = rowsJSONObject
						.optJSONObject("row");
				if (PrescriptionDetailJSONObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMap(PrescriptionDetailJSONObject);
					dataList.add(payLevelHashMap);
				} else {
					dataList = null;
				}
			} else {
				if ("".equals(rowsJSONStr)) {
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						dataList.add(payLevelHashMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * 将消息体进行解密，并将其中data数组解析为ArrayList<HashMap<String, Object>>
	 */
	public static ArrayList<HashMap<String, Object>> new_decryptBodyData(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// Differs from decryptBodyData in where it looks. The decrypted text, or pspbody itself
		// when unencrypted, is used without unwrapping "data". The record array is read from
		// "data", while the single-object and fallback branches still look at "rows".
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
			} else {
				dataJSON = pspbody;
			}

			// For example, a body {"data":[{"a":"1"},{"a":"2"}]} yields two maps. If data is an
			// object instead, the method moves on to the rows checks. With rows absent, the whole
			// body becomes one map, including its data member as a JSONObject value.
			JSONArray rowsJSONArray = dataJSON.optJSONArray("data");
			JSONObject rowsJSONObject = dataJSON.optJSONObject("rows");
			String rowsJSONStr = dataJSON.optString("rows");
			if (rowsJSONArray != null) {
				// 多条记录
				if (rowsJSONArray.length() > 0) {
					for (int i = 0; i < rowsJSONArray.length(); i++) {
						JSONObject templeJSONObject = rowsJSONArray
								.optJSONObject(i);
						HashMap<String, Object> detayHashMap = getJSONToHashMap(templeJSONObject);
						dataList.add(detayHashMap);
					}
				}
			} else if (rowsJSONObject != null) {
				JSONObject PrescriptionDetailJSONObject = rowsJSONObject
						.optJSONObject("row");
				if (PrescriptionDetailJSONObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMap(PrescriptionDetailJSONObject);
					dataList.add(payLevelHashMap);
				} else {
					dataList = null;
				}
			} else {
				if ("".equals(rowsJSONStr)) {
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						dataList.add(payLevelHashMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * 将JSONObject转化为HashMap
	 * 
	 * @param dataJSON
	 * @return
	 */
	public static HashMap<String, Object> getJSONToHashMap(JSONObject dataJSON) {
		// Copies top-level members one-to-one, so nested objects and arrays stay JSONObject and
		// JSONArray values, and JSON null stays JSONObject.NULL. keys() is called before the try,
		// so a null argument throws NullPointerException to the caller, where the decrypt methods'
		// own catch blocks absorb it.
		HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
		Iterator<?> keyIter = dataJSON.keys();
		try {
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				Object val = dataJSON.get(key);
				// 以"."开头的小数补前导0
				if (key.equals("aac140") || key.equals("bae048")) {
					if (val != null) {
						if (!val.toString().equals("0")
								&& val.toString().indexOf(".") == 0) {
							val = "0" + val.toString();
						}
					}
				}
				// JSONObject keys are unique, so each put adds a new entry and no earlier value is
				// overwritten.
				dataHashMap.put(key, val);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataHashMap;
	}

	/**
	 * 将消息体进行解密，并将结果解析为HashMap（包含ArrayList）
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataForJmybPayChannelQuery(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {

		// Uses the same decryption and paymenttypes handling as the Xnb variant, without rows
		// records. The result holds six scalar fields plus payTypeList.
		ArrayList<HashMap<String, Object>> payTypes = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			JSONArray paymenttypesJSONArray = dataJSON
					.optJSONArray("paymenttypes");
			JSONObject paymenttypesJSONObject = dataJSON
					.optJSONObject("paymenttypes");
			String paymenttypeJSONStr = dataJSON.optString("paymenttypes");
			JSONObject paymenttypeJSONObject = new JSONObject();
			if (paymenttypesJSONArray != null) {
				// 可用支付方式(多个)
				if (paymenttypesJSONArray.length() > 0) {
					for (int i = 0; i < paymenttypesJSONArray.length(); i++) {
						JSONObject payTypeJSONObject = paymenttypesJSONArray
								.optJSONObject(i);
						HashMap<String, Object> payTypeHashMap = getJSONToHashMap(payTypeJSONObject);
						payTypes.add(payTypeHashMap);
					}
				}
			} else if (paymenttypesJSONObject != null) {
				JSONObject payTypeJSONObject = paymenttypesJSONObject
						.optJSONObject("paymenttype");
				if (payTypeJSONObject != null) {
					HashMap<String, Object> payTypeHashMap = getJSONToHashMap(payTypeJSONObject);

					payTypes.add(payTypeHashMap);
				} else {
					payTypes = null;
				}
			} else {
				if ("".equals(paymenttypeJSONStr)) {
					// As in the Xnb variant, the fallback tests "rows": with both members absent,
					// the whole data object becomes the single payment entry.
					if (dataJSON.isNull("rows")) {
						HashMap<String, Object> payLevelHashMap = getJSONToHashMap(dataJSON);
						payTypes.add(payLevelHashMap);
					}
				}
			}

			// All six keys are required because get throws on an absent key. A miss leaves
			// payTypeList and the remaining keys out of the result.
			returnHashMap.put("AAE140", (dataJSON.get("AAE140") == null) ? ""
					: dataJSON.get("AAE140"));
			returnHashMap.put("AAE175",
					(dataJSON.get("AAE175") == null) ? "" : dataJSON
							.get("AAE175"));
			returnHashMap.put("AAC001",
					(dataJSON.get("AAC001") == null) ? "" : dataJSON
							.get("AAC001"));
			returnHashMap.put("AAB301",
					(dataJSON.get("AAB301") == null) ? "" : dataJSON
							.get("AAB301"));
			returnHashMap.put("AAE001",
					(dataJSON.get("AAE001") == null) ? "" : dataJSON
							.get("AAE001"));
			returnHashMap.put("AAA041",
					(dataJSON.get("AAA041") == null) ? "" : dataJSON
							.get("AAA041"));

			returnHashMap.put("payTypeList", payTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnHashMap;
	}

	/**
	 * 将消息体进行解密，并将结果解析为JSONObject
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static JSONObject decryptBodyDataForJmybOrderDetailQuery(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// Returns the unwrapped data object itself rather than maps. null means the body could not
		// be decrypted or had no "data" object. dataJSON is declared outside the try so it can be
		// returned after the catch.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		JSONObject dataJSON = null;
		try {
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataJSON;
	}

	/**
	 * 将消息体进行解密，并将结果解析为HashMap
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static HashMap<String, Object> decryptBodyDataForSelectVisitPeople(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {

		// Reads nine required person fields first, then collects family members from rows. Because
		// the field reads come first, one missing field leaves the result map empty even when rows
		// is well formed.
		ArrayList<HashMap<String, Object>> familyMembers = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}

			// getString throws when a key is absent. A JSON number is returned as its text, so a
			// numeric phonenumber, for example, still arrives as a String.
			String peopleid = dataJSON.getString("peopleid");
			String idnumber = dataJSON.getString("idnumber");
			String peoplename = dataJSON.getString("peoplename");
			String birthday = dataJSON.getString("birthday");
			String sextype = dataJSON.getString("sextype");
			String phonenumber = dataJSON.getString("phonenumber");
			String minumber = dataJSON.getString("minumber");
			String areano = dataJSON.getString("areano");
			String defaultflag = dataJSON.getString("defaultflag");

			JSONArray rowsJSONArray = dataJSON.optJSONArray("rows");
			JSONObject rowsJSONObject = dataJSON.optJSONObject("rows");
			String rowsJSONStr = dataJSON.optString("rows");

			JSONObject familyMemberJSONObject = new JSONObject();
			if (rowsJSONArray != null) {
				// 家庭成员(多个)
				if (rowsJSONArray.length() > 0) {
					for (int i = 0; i < rowsJSONArray.length(); i++) {
						JSONObject payTypeJSONObject = rowsJSONArray
								.optJSONObject(i);
						HashMap<String, Object> payTypeHashMap = getJSONToHashMap(payTypeJSONObject);
						familyMembers.add(payTypeHashMap);
					}
				}
			} else if (rowsJSONObject != null) {
				JSONObject familyMemberObject = rowsJSONObject
						.optJSONObject("row");
				if (familyMemberObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMap(familyMemberObject);
					familyMembers.add(payLevelHashMap);
				} else {
					familyMembers = null;
				}
			} else {
				// With rows absent, familyMembers stays an empty list. Unlike the other methods,
				// no whole-object fallback record is added here.
				if ("".equals(rowsJSONStr)) {
				}
			}

			returnHashMap.put("peopleid", peopleid);
			returnHashMap.put("idnumber", idnumber);
			returnHashMap.put("peoplename", peoplename);
			returnHashMap.put("birthday", birthday);
			returnHashMap.put("sextype", sextype);
			returnHashMap.put("phonenumber", phonenumber);
			returnHashMap.put("minumber", minumber);
			returnHashMap.put("areano", areano);
			returnHashMap.put("defaultflag", defaultflag);
			// familyMemberList is null when rows was an object lacking "row".
			returnHashMap.put("familyMemberList", familyMembers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnHashMap;
	}

	/**
	 * 无卡支付接口：发送加密的JSON数据
	 */
	public static JSONObject sendHttpRequest(Activity activity,
			HashMap<String, String> dataHashMap, String encrypykey,
			PublicKey publicKey) {
		// The card-less payment request encrypts the data with the caller's Base64 DES key, and
		// the key itself with publicKey through RSAUtils. Both travel in one JSON object. The
		// reply is returned parsed but otherwise as received. decryptData performs the matching
		// DES decryption when given the same Base64 key.
		JSONObject returnJSON = null;
		try {
			// 加密密钥（RSA加密）
			String encrypykey_enc = RSAUtils.encryptByPublicKey(encrypykey,
					RSAUtils.getAnsPublicKey((RSAPublicKey) publicKey));

			// 获取请求方式
			HttpClient client = HttpClientFactory.getHttpClient();
			// The cast above requires publicKey to be an RSAPublicKey. Otherwise the
			// ClassCastException reaches the general catch at the end, and the method returns null
			// with a toast.
			HttpPost post = new HttpPost(CommonConstant.PAYWITHOUTCARD_URL);
			post.addHeader("charset", "UTF-8");

			JSONObject requestJSONObject = new JSONObject();
			JSONObject dataJSONObject = new JSONObject();
			if (dataHashMap != null) {
				// The caller's map is modified in place. reqtimestamp and deviceid are added,
				// overwriting any entries with those keys, before every entry is copied into the
				// data object. With a null map the data object stays {} and neither field is sent.
				dataHashMap.put("reqtimestamp", CommonConstant.getTimestamp());
				dataHashMap.put("deviceid", CommonConstant.getDeviceId(activity));
				for (Map.Entry<String, String> entry : dataHashMap.entrySet()) {
					String key = entry.getKey();
					String val = entry.getValue();
					dataJSONObject.put(key, val);
				}
			}
			// 加密数据（DES加密）
			byte[] byte_temp = SigEncUtil.encryptDes(dataJSONObject.toString()
					.getBytes("UTF-8"), Base64.decode(encrypykey, Base64.NO_WRAP));
			// The plaintext here is encoded as UTF-8, whereas the envelope path uses GB2312. The
			// same Base64 key string that was RSA-encrypted supplies the DES key bytes.
			String byte_str_temp = Base64.encodeToString(byte_temp,
					Base64.NO_WRAP);

			// The member names are written as "encrptedkey" and "encrpteddata"; renaming them
			// changes the body that is posted.
			requestJSONObject.put("encrptedkey", encrypykey_enc); // 对称密钥
			requestJSONObject.put("encrpteddata", byte_str_temp); // 数据包

			// 转换格式，设置URL的Header
			StringEntity sEntity = new StringEntity(
					requestJSONObject.toString(), "UTF-8");
			sEntity.setContentEncoding("UTF-8");
			sEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			post.setEntity(sEntity);

			// 执行请求操作，并拿到结果（同步阻塞）
			HttpResponse response = client.execute(post);

			// 获取结果码
			int result = response.getStatusLine().getStatusCode();

			// 请求和响应都成功
			if (result == 200) {
				// 设置编码格式
				response.addHeader("charset", "UTF-8");

				// 拿到返回的HttpEntity对象
				InputStream inStream = (InputStream) response.getEntity()
						.getContent();
				StringBuilder returnData = new StringBuilder();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inStream, "utf-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						returnData.append(line + "\n");
					}
				} finally {
					// 关闭流
					inStream.close();
				}

				// 打印返回的结果
				Log.i("json_str", returnData.toString());

				// 空校验
				if ("".equals(returnData.toString())
						|| null == returnData.toString()) {
					returnJSON = null;
				} else {
					returnJSON = new JSONObject(returnData.toString());
				}
			} else if (response.getEntity() != null) {
				// 释放连接
				response.getEntity().consumeContent();
			}

			// 404
			if (result == 404) {
				Toast.makeText(activity.getApplicationContext(),
						"很抱歉,服务不存在,请检查连接服务地址", Toast.LENGTH_LONG).show();
				Log.w("---服务不存在---", "");
				returnJSON = null;
			}
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(activity.getApplicationContext(), "编码格式异常",
					Toast.LENGTH_LONG).show();
			Log.w("---编码异常---", e.getMessage());
			returnJSON = null;
		} catch (ClientProtocolException e) {
			Toast.makeText(activity.getApplicationContext(), "客户端协议异常",
					Toast.LENGTH_LONG).show();
			Log.w("---请求异常---", e.getMessage());
			returnJSON = null;
		} catch (IOException e) {
			Toast.makeText(activity.getApplicationContext(),
					"很抱歉,请求被取消,可能原因是超时或网络错误,请检查网络", Toast.LENGTH_LONG).show();
			Log.w("---网络异常---", e.getMessage());
			returnJSON = null;
		} catch (JSONException e) {
			Toast.makeText(activity.getApplicationContext(), "数据格式异常！",
					Toast.LENGTH_LONG).show();
			Log.w("---解析异常---", e.getMessage());
			returnJSON = null;
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(),
					"很抱歉,系统发生异常,请稍后重试！", Toast.LENGTH_LONG).show();
			Log.w("---其他异常---", e.getMessage());
			returnJSON = null;
		}
		return returnJSON;
	}

	/**
	 * 解密数据
	 * 
	 * @param activity
	 *            当前界面
	 * @param encrpteddata
	 *            加密数据
	 * @param encrypykey
	 *            对称密钥
	 * @return 解密后的数据HashMap
	 */
	public static HashMap<String, Object> decryptData(Activity activity,
			String encrpteddata, String encrypykey) {
		// Decodes both Base64 strings, DES-decrypts, reads the UTF-8 result as a JSON object and
		// flattens its top level. Any failure, including a null argument, returns the empty map.
		HashMap<String, Object> returnHashMap = new HashMap<String, Object>();
		JSONObject dataJSONObject;
		try {
			byte[] byte_temp = SigEncUtil.decryptDes(Base64.decode(
					encrpteddata.toString(), Base64.NO_WRAP),
					Base64.decode(encrypykey, Base64.NO_WRAP));
			String byteToString = new String(byte_temp, "UTF-8");
			dataJSONObject = new JSONObject(byteToString);

			returnHashMap = getJSONToHashMap(dataJSONObject);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnHashMap;
	}

	/**
	 * 将消息体进行解密，并将结果解析为ArrayList<HashMap<String, Object>>
	 * 
	 * @param activity
	 * @param psppilot
	 *            放着bodyencryptedflag（消息体是否加密，1为加密状态）、encryptkeymode（加密方式）
	 * @param pspbody
	 *            放着当前请求的消息体对象
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> decryptBodyDataforchufang(
			Activity activity, JSONObject psppilot, JSONObject pspbody) {
		// Works like decryptBodyData, but each record goes through getJSONToHashMapchufang, so
		// nested rows inside a record become a list under "prescriptionorderlistinfo". With rows
		// absent or a plain string, the list stays empty; there is no whole-object fallback.
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		// 获取报文是否加密的标志
		String bodyencryptedflag = psppilot.optString("bodyencryptedflag");
		// 获取加密方式
		String encryptkeymode = psppilot.optString("encryptkeymode");

		// 取出对应的内容
		try {
			JSONObject dataJSON = null;
			if ("1".equals(bodyencryptedflag)) {
				// 1报文已加密
				// 获取加密的报文体字符串
				String enc_str = pspbody.optString("encrypteddata").replace(
						"\\", "");

				// 声明待取值的字节数组
				byte[] byte_getResponse = null;
				if (encryptkeymode.equals("1")) {
					byte_getResponse = SigEncUtil.decryptByPrivateKey(
							Base64.decode(enc_str, Base64.NO_WRAP), prikeyKey);
				} else if (encryptkeymode.equals("2")) {
					SharedPreferences shareLock = activity
							.getSharedPreferences("lock",
									Context.MODE_PRIVATE);
					String Secretkey_Base64 = shareLock.getString("secretkey",
							"");
					// 校验密钥非空
					if (Secretkey_Base64 == null || Secretkey_Base64 == "") {
						throw new RuntimeException("获取对称密钥失败，请检查SplashScreenActivity是否正确产生对称密钥!");
					}

					byte_getResponse = SigEncUtil.decryptDes(
							Base64.decode(enc_str, Base64.NO_WRAP),
							Base64.decode(Secretkey_Base64, Base64.NO_WRAP));
				}
				// 设置报文体
				String BodyJSONStr = new String(byte_getResponse, "UTF-8");
				dataJSON = new JSONObject(BodyJSONStr);
				dataJSON = dataJSON.optJSONObject("data");
			} else {
				dataJSON = pspbody.optJSONObject("data");
			}
			JSONArray outRrowsArray = dataJSON.optJSONArray("rows");
			JSONObject outRrowsJsonObject = dataJSON.optJSONObject("rows");
			if (outRrowsArray != null) {

				if (outRrowsArray.length() > 0) {
					for (int i = 0; i < outRrowsArray.length(); i++) {

						JSONObject templeJSONObject = outRrowsArray
								.optJSONObject(i);
						HashMap<String, Object> detayHashMap = getJSONToHashMapchufang(templeJSONObject);
						dataList.add(detayHashMap);
					}
				}
			} else if (outRrowsJsonObject != null) {
				JSONObject PrescriptionDetailJSONObject = outRrowsJsonObject
						.optJSONObject("row");
				if (PrescriptionDetailJSONObject != null) {
					HashMap<String, Object> payLevelHashMap = getJSONToHashMapchufang(PrescriptionDetailJSONObject);
					dataList.add(payLevelHashMap);
				} else {
					// A rows object without "row" returns null instead of a list.
					dataList = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * 将JSONObject转化为HashMap，其中rows节点的内容放入prescriptionorderlistinfo列表
	 * 
	 * @param dataJSON
	 * @return
	 */
	public static HashMap<String, Object> getJSONToHashMapchufang(
			JSONObject dataJSON) {
		// Copies every member except "rows", then stores the records found in rows as a list under
		// "prescriptionorderlistinfo". The list is put after the try, so that key is present even
		// when rows is missing (empty list) or conversion stopped part way.
		HashMap<String, Object> dataHashMap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> detaillist = new ArrayList<HashMap<String, Object>>();
		Iterator<?> keyIter = dataJSON.keys();
		try {
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				Object val = dataJSON.get(key);
				if (key.equals("rows")) {
					JSONArray innerjsonarray = dataJSON.optJSONArray(key);// array
					JSONObject innerjsonobject = dataJSON.optJSONObject(key);// object

					// rows may be an array, where [{..},{..}] gives two entries, or an object
					// whose single record sits under "row". If that object has no "row",
					// getJSONToHashMap receives null and throws. The catch then leaves any members
					// not yet copied out of the map.
					if (innerjsonarray != null) {
						for (int i = 0; i < innerjsonarray.length(); i++) {

							HashMap<String, Object> detailhashmap = new HashMap<String, Object>();
							JSONObject innerjarrayjsonobject = innerjsonarray
									.optJSONObject(i);// 取出每一项
							HashMap<String, Object> templhashmap = getJSONToHashMap(innerjarrayjsonobject);
							detaillist.add(templhashmap);
						}
					} else {
						if (innerjsonobject != null) {
							HashMap<String, Object> detailhashmap = new HashMap<String, Object>();
							JSONObject integerinnerjsonoject = innerjsonobject
									.optJSONObject("row");
							HashMap<String, Object> templhashmap = getJSONToHashMap(integerinnerjsonoject);
							detaillist.add(templhashmap);
						}
					}

				} else {
					// rows itself is not copied, so the raw JSONArray or JSONObject does not
					// appear in the result. An input member named "prescriptionorderlistinfo"
					// would be overwritten by the list put afterwards.
					dataHashMap.put(key, val);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		dataHashMap.put("prescriptionorderlistinfo", detaillist);

		return dataHashMap;
	}

}
