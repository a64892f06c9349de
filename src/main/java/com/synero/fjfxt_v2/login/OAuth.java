/*
 * Builds OAuth 1.0 style HMAC-SHA1 request signatures and runs a four-step login chain against the
 * vendor server. generateURLParams collects the oauth parameters, sorts them, joins them with the
 * normalized URL from constructRequestURL into a base string, and signs it with generateSignature,
 * using encode throughout. validate chains request token, authorize, access token and app-list
 * calls, each step feeding a value from its JSON reply into the next URL. It returns a two-element
 * array of status code and message, and stores the final token in LocalData once the app-list call
 * succeeds.
 */
package com.synero.fjfxt_v2.login;

import android.content.Context;

import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.sp.LocalData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.synero.common.androidutils.BASE64Encoder;
import net.synero.common.androidutils.NetworkUtils;
import net.synero.common.androidutils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuth {
	public static final String KEY = "KEY_PLACEHOLDER";

	//服务器地址，可用系统属性改指(测试与本机运行指向替代服务器)
	public static final String SERVER = System.getProperty("fjfxt.server", "http://203.0.113.10:8085");
	public static final String UPDATE_SERVER = System.getProperty("fjfxt.update.server", "http://update.example:45043");
	public static final String VENDOR_SERVER = System.getProperty("fjfxt.vendor.server", "http://update.vendor.example:45043");

	public static final String DEFAULT_UPDATA_CHECK_URL = VENDOR_SERVER + "/AppUpdate/SHZH/update.aspx";

	public static final String REQUESTTOKEN = VENDOR_SERVER + "/SCOAuth/request-token.ashx";
	/**
	 * The doubled percent signs survive String.format as literal %3A and %2F, so the callback
	 * stays pre-encoded. The four %s slots are filled in order with consumer key, nonce, signature
	 * and timestamp.
	 */
	public static final String OAUTHURL = VENDOR_SERVER + "/SCOAuth/RequestToken.ashx?oauth_callback=http%%3A%%2F%%2Fyourownsite.com%%2F&oauth_consumer_key=%s&oauth_nonce=%s&oauth_signature=%s&oauth_signature_method=HMAC-SHA1&oauth_timestamp=%s&oauth_version=1.0";
	public static final String AUTHORIZE = VENDOR_SERVER + "/SCOAuth/Authorize.aspx?oauth_token=%s&uid=%s&pwd=%s";
	public static final String ACCESSTOKEN = VENDOR_SERVER + "/SCOAuth/AccessToken.ashx?oauth_consumer_key=%s&oauth_nonce=%s&oauth_signature=%s&oauth_signature_method=HMAC-SHA1&oauth_timestamp=%s&oauth_token=%s&oauth_version=1.0&oauth_verifier=%s";
	public static final String APPSURL = VENDOR_SERVER + "/SCOAuth/InformationService.ashx?oauth_token=%s&type=app&uid=%s&apptype=FJSFX_2";
	public static final String REGURL = VENDOR_SERVER + "/SCOAuth/SignUp.aspx?us=%s&lg=%s&pw=%s&cd=%s";
	public static final String MENUSURL = VENDOR_SERVER + "/SCOAuth/InformationService.ashx?oauth_token=%s&type=appfun&uid=%s&appcode=%s&machinecode=%s&machinetype=ANDROID";

	//登录验证(一次登录) oauth前缀 以oauth为起始
	public static final String MENU_URL = VENDOR_SERVER + "/SCOAuth/PhoneAuthorize.ashx?uid=%s&pwd=%s&drvType=Android&appType=FJSFX_2";
	public static final String OAUTHLOGIN = VENDOR_SERVER + "/SCOAuth/InformationService.ashx?oauth_token=%s&type=fun&uid=%s";

	//默认账号名 密码
	public static final String DEFULT_USERNAME = "fjadmin";
	public static final String DEFULT_PASSWORD = "PASSWORD_PLACEHOLDER";
	//访客用户
	public static final String GUEST_USERNAME = "guest";
	public static final String GUEST_PASSWORD = "PASSWORD_PLACEHOLDER";
	public static final String GUEST_CITY_COUNTY_UNAME = "fjfxtguest";
	public static final String GUEST_CITY_COUNTY_PSW = "PASSWORD_PLACEHOLDER";

	//区域
	public static final String CITY = SERVER + "/basic/areas?parent_code=350000&read_current=true&read_sub=true";

	//站点范围前缀地址,默认为全国地址
	public static String STATION_RANGE_PREFIX_ALL = SERVER + "/pda2/";
	public static String STATION_RANGE_PREFIX_PROVINCE = SERVER + "/";

	/**
	 * Only consumer key, signature method, timestamp and nonce are signed. The Base64 signature is
	 * added afterwards under "signature", so it never enters its own base string. Callers read the
	 * nonce and timestamp back from this map so the URL carries the same values that were signed.
	 */
	private static HashMap<String, String> generateURLParams(String url, String httpMethod, String consumerKey, String consumerSecret,
															 String tokenSecret) {
		HashMap<String, String> args = new HashMap<String, String>();
		// Seconds since the epoch, not milliseconds.
		long Timestamp = System.currentTimeMillis() / 1000;
		Random nonce = new Random();
		// 时间戳与随机数相加后取MD5作为nonce
		String Nonce = md5(String.valueOf(Timestamp + nonce.nextInt()));
		args.put("oauth_consumer_key", consumerKey);
		args.put("oauth_signature_method", "HMAC-SHA1");
		args.put("oauth_timestamp", Timestamp + "");
		args.put("oauth_nonce", Nonce);
		// A TreeSet orders the keys lexicographically, which gives oauth_consumer_key,
		// oauth_nonce, oauth_signature_method, oauth_timestamp, so the base string does not depend
		// on HashMap order.
		TreeSet<String> key = new TreeSet<String>(args.keySet());
		StringBuilder paString = new StringBuilder();
		for (String s : key) {
			if (paString.length() != 0)
				paString.append("&");
			paString.append(encode(s)).append("=").append(encode(args.get(s)));
		}
		StringBuilder sig = new StringBuilder();
		// Base string is METHOD&encoded-URL&encoded-params, so the already-joined parameter string
		// is percent-encoded a second time.
		sig.append(httpMethod).append("&").append(encode(constructRequestURL(url))).append("&")
				.append(encode(paString.toString()));
		String signature = generateSignature(sig.toString(), consumerSecret, tokenSecret);
		args.put("signature", signature);
		return args;
	}

	/**
	 * Converts URLEncoder output to RFC 3986 form. Example: "a b*~" becomes "a+b*%7E" from
	 * URLEncoder, then "a%20b%2A~" after the loop. A null or empty encoding yields "".
	 */
	public static String encode(String value) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException ignore) {
		}
		if (StringUtils.isEmpty(encoded)) {
			return "";
		}
		StringBuilder buf = new StringBuilder(encoded.length());
		for (int i = 0; i < encoded.length(); i++) {
			char focus = encoded.charAt(i);
			if (focus == '*') {
				buf.append("%2A");
			}
			else if (focus == '+') {
				buf.append("%20");
			}
			else if (focus == '%' && (i + 1) < encoded.length() && encoded.charAt(i + 1) == '7'
					&& encoded.charAt(i + 2) == 'E') {
				buf.append('~');
				i += 2;
			}
			else {
				buf.append(focus);
			}
		}
		return buf.toString();
	}
	public static String constructRequestURL(String url) {
		int index = url.indexOf("?");
		if (-1 != index) {
			url = url.substring(0, index);
		}
		int slashIndex = url.indexOf("/", 8);
		String baseURL = url.substring(0, slashIndex).toLowerCase();
		int colonIndex = baseURL.indexOf(":", 8);
		if (-1 != colonIndex) {
			if (baseURL.startsWith("http://") && baseURL.endsWith(":80")) {
				baseURL = baseURL.substring(0, colonIndex);
			} else if (baseURL.startsWith("https://") && baseURL.endsWith(":443")) {
				baseURL = baseURL.substring(0, colonIndex);
			}
		}
		url = baseURL + url.substring(slashIndex);
		return url;
	}

	/**
	 * The HMAC key is encode(consumer secret) + "&" + encode(token secret), or an empty second
	 * half when the token secret is null. With an empty consumer secret and a null token secret
	 * the key is just "&". Returns "" if the HMAC cannot be computed.
	 */
	public static String generateSignature(String signatureBaseString, String oauthConsumerSecretret,
										   String oauthTokenSecret) {
		byte[] byteHMAC = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			StringBuilder sb = new StringBuilder();
			sb.append(encode(oauthConsumerSecretret));
			sb.append("&");
			sb.append((oauthTokenSecret != null) ? encode(oauthTokenSecret) : "");
			String key = sb.toString();
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			mac.init(spec);
			// getBytes uses the platform default charset for both key and base string.
			byteHMAC = mac.doFinal(signatureBaseString.getBytes());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException ignore) {
		}
		if (byteHMAC == null) {
			return "";
		} else {
			BASE64Encoder encoder = new BASE64Encoder();
			return encoder.encode(byteHMAC);
		}
	}

	/**
	 * Returns the digest as lowercase hex. BigInteger drops leading zero digits, so an odd-length
	 * result gets one "0" prepended, for example 31 digits become 32. If MD5 is unavailable the
	 * input is returned unchanged.
	 */
	public static String md5(String string) {
		if (string == null) {
			return null;
		}
		byte[] hash;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes());
			hash = md5.digest();
			BigInteger bi = new BigInteger(1, hash);
			string = bi.toString(16);
			int length = string.length();
			if (length % 2 != 0) {
				string = "0" + string;
			}
			return string;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * result[0] is a status code: nonetdata, dataparseerror, loginerror, neterror, nodata or
	 * success. result[1] holds a user message, or the app identifier on success.
	 */
	public static String[] validate(Context context, String user, String pass) {

		String[] result = new String[2];

		if (!NetworkUtils.hasNetEnviroment(context)) {

			result[0] = "nonetdata";
			result[1] = context.getString(R.string.nonetwork);

			return result;
		}

		user = user.trim();
		pass = pass.trim();

		// Credentials are URL-encoded once here and go into the AUTHORIZE and APPSURL query
		// strings in this form.
		user = URLEncoder.encode(user);
		pass = URLEncoder.encode(pass);

		DefaultHttpClient client = null;
		try {
			// Step one signs with an empty consumer secret and no token secret.
			HashMap<String, String> map = generateURLParams(REQUESTTOKEN, "GET", "CONSUMER_KEY_PLACEHOLDER", "", null);
			// The Base64 signature can contain '+', '/' and '=', so it is percent-encoded before
			// being placed in the query.
			String tmpurl = String.format(OAUTHURL, "CONSUMER_KEY_PLACEHOLDER", map.get("oauth_nonce"), encode(map.get("signature")),
					map.get("oauth_timestamp"));

			HttpPost httpPost = new HttpPost(tmpurl);

			client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			JSONObject tokenObject;
			try {
				tokenObject = new JSONObject(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
				result[0] = "dataparseerror";
				result[1] = context.getString(R.string.dataparseerror);

				return result;
			}

			// 请求失败。
			if (!tokenObject.optString("STATU", "").equals("success")) {
				result[0] = "loginerror";
				result[1] = context.getString(R.string.loginerror);

				return result;
			}

			// 请求成功。
			String oauthToken = tokenObject.optString("oauth_token");// 第一次请求获取到令牌。
			// 第二次请求。
			tmpurl = String.format(AUTHORIZE, oauthToken, user, pass);
			httpPost = new HttpPost(tmpurl);
			// Each step shuts down the previous client's connection manager before creating a
			// fresh client.
			client.getConnectionManager().shutdown();
			client = new DefaultHttpClient();
			response = client.execute(httpPost);
			entity = response.getEntity();
			json = EntityUtils.toString(entity);
			try {
				tokenObject = new JSONObject(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
				result[0] = "dataparseerror";
				result[1] = context.getString(R.string.dataparseerror);

				return result;
			}

			// 请求失败。
			if (!tokenObject.optString("STATU", "").equals("success")) {
				result[0] = "loginerror";
				result[1] = context.getString(R.string.loginerror);

				return result;
			}

			// 请求成功。
			String authtoken = tokenObject.optString("RESULT", "");

			// The second signing pass uses the authorize URL from step two as the consumer secret,
			// so that URL feeds into the HMAC key.
			map = generateURLParams(REQUESTTOKEN, "GET", "CONSUMER_KEY_PLACEHOLDER", tmpurl, null);
			tmpurl = String.format(ACCESSTOKEN, "CONSUMER_KEY_PLACEHOLDER", map.get("oauth_nonce"), encode(map.get("signature")),
					map.get("oauth_timestamp"), oauthToken, authtoken);
			httpPost = new HttpPost(tmpurl);
			client.getConnectionManager().shutdown();
			client = new DefaultHttpClient();
			response = client.execute(httpPost);
			entity = response.getEntity();
			json = EntityUtils.toString(entity);
			try {
				tokenObject = new JSONObject(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
				result[0] = "dataparseerror";
				result[1] = context.getString(R.string.dataparseerror);

				return result;
			}

			// 请求失败。
			if (!tokenObject.optString("STATU", "").equals("success")) {
				result[0] = "loginerror";
				result[1] = context.getString(R.string.loginerror);

				return result;
			}
			// 请求成功。
			String token = tokenObject.optString("oauth_token", "");

			// 如果正确，取登录的应用列表。
			tmpurl = String.format(APPSURL, token, user);
			httpPost = new HttpPost(tmpurl);
			client.getConnectionManager().shutdown();
			client = new DefaultHttpClient();
			response = client.execute(httpPost);
			entity = response.getEntity();
			json = EntityUtils.toString(entity);
			try {
				tokenObject = new JSONObject(json);
			}
			catch (JSONException e) {
				e.printStackTrace();
				result[0] = "dataparseerror";
				result[1] = context.getString(R.string.dataparseerror);

				return result;
			}
			// 请求失败。
			if (!tokenObject.optString("STATU", "").equals("success")) {
				result[0] = "loginerror";
				// For the app-list step, the server's RESULT text is shown when present instead of
				// the generic message.
				result[1] = tokenObject.optString("RESULT", context.getString(R.string.loginerror));

				return result;
			}
			// 请求成功。
			String guid = tokenObject.optString("RESULT", "");

			// An empty RESULT yields nodata, yet the token is still saved below.
			if (guid.equals("")) {
				// 无应用数据。
				result[0] = "nodata";
				result[1] = context.getString(R.string.nodata);
			}
			else {
				// 正常
				result[0] = "success";
				result[1] = guid;
			}
			LocalData localdata = new LocalData(context);
			localdata.setToken(token);

		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			result[0] = "neterror";
			result[1] = context.getString(R.string.neterror);

		}
		catch (IOException e) {
			e.printStackTrace();
			result[0] = "neterror";
			result[1] = context.getString(R.string.neterror);
		}
		finally {
			// Runs on every exit, including the early returns, and releases whichever client was
			// created last.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return result;
	}
}
