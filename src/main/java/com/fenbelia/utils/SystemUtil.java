/*
 * Static helpers for the app, centred on its signed HTTP API. request adds the stored session id
 * and a signature from OSPSignUtil, builds the URL with getUrl from the server_url setting, and
 * returns a body, an error code or null. When the reply is code 21 it calls checkin once and
 * retries. request and checkin share the session id in default SharedPreferences under sessionId.
 * The remaining helpers format and compare dates, crop bitmaps, measure distances, compare
 * versions and read manifest meta-data.
 */
package com.fenbelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SystemUtil {

	/** 当前应用（无 Context 的方法用它读取设置和版本） */
	static Context app() {
		// Reaches the Application object through reflection on ActivityThread.currentApplication,
		// so code without a Context can still read settings; it returns null if the reflective
		// call fails.
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** 公共请求参数 */
	public static Map<String, Object> getBaseMap() {
		// A new mutable map on every call, so callers can add sysMethod and other keys without
		// affecting each other.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sysVersion", "1.0");
		return map;
	}

	/** 接口地址：设置项 server_url（可由同名系统属性覆盖） */
	private static String getServerUrl() {
		// A JVM system property takes precedence over the manifest meta-data value.
		String url = System.getProperty("server_url");
		return url != null ? url : getMetaValue(app(), "server_url");
	}

	/** 所有参数放在查询串中；已编码的值（%XX、+）不再编码 */
	public static String getUrl(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(getServerUrl());
		// The first pair gets '?' and later pairs get '&'. Null values are skipped. Pair order
		// follows the map's iteration order, which does not affect the signature because sign
		// sorts the keys.
		char sep = '?';
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append(sep).append(escape(e.getKey())).append('=')
					.append(escape(String.valueOf(e.getValue())));
			sep = '&';
		}
		return sb.toString();
	}

	/** 签名后的 POST：keys 所列参数（密码）放在表单体中，不进地址，其余同 getUrl */
	public static HttpPost getPost(Map<String, Object> params, String... keys)
			throws UnsupportedEncodingException {
		// The map is copied, so removing the form keys leaves the caller's map unchanged.
		Map<String, Object> query = new HashMap<String, Object>(params);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (String key : keys) {
			// A listed key that is missing from params is sent as the text "null", because
			// String.valueOf turns the null from remove into that string.
			form.add(new BasicNameValuePair(key, String.valueOf(query.remove(key))));
		}
		HttpPost post = new HttpPost(getUrl(query));
		post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
		return post;
	}

	private static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes: letters, digits and -_.~%:+ pass through, and every other byte
		// becomes %XX, so a space gives %20 and 中 gives %E4%B8%AD. Because % and + pass through,
		// values that are already encoded are not encoded a second time.
		for (byte b : value.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.~%:+".indexOf(c) >= 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

	/**
	 * 发送请求：补上会话与签名；会话失效（code 21）时重新签到，换新会话重发一次。
	 * 返回结果正文；出错时返回错误码，code 9 的提示放在 errorMsg[0]。
	 */
	public static String request(Context context, Map<String, Object> params, String secret, String[] errorMsg) {
		// The session id is read from the same preferences that checkin writes to.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// The loop runs at most twice. The second pass happens only when the first reply is
			// code 21 and checkin has run.
			for (int i = 0;; i++) {
				// sysSid and sysSign are written into the caller's map. The signature is
				// recomputed on each pass, and sign ignores the old sysSign.
				params.put("sysSid", sp.getString("sessionId", ""));
				params.put("sysSign", OSPSignUtil.sign(params, secret));
				HttpClient httpClient = new DefaultHttpClient();
				String result;
				try {
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 6000);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), 4500);
					// All parameters travel in the query string, and the POST body is empty.
					HttpResponse httpResp = httpClient.execute(new HttpPost(getUrl(params)));
					if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						// A non-200 status returns null, the same result as an exception, and
						// SubmitTask treats it as a failure.
						return null;
					}
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				} finally {
					// A new client is built on each pass, so its connection manager is shut down
					// on each pass.
					httpClient.getConnectionManager().shutdown();
				}
				JSONObject jo = new JSONObject(result);
				// A reply with no code, or a null code, counts as success, and the raw JSON text
				// is returned.
				if (jo.isNull("code")) {
					return result;
				}
				// A code other than 21, or any code on the second pass, is returned as is. For
				// example, 21 then 21 again returns "21". For code 9 the first subError message
				// also goes into errorMsg[0].
				if (i > 0 || !"21".equals(jo.getString("code"))) {
					if ("9".equals(jo.getString("code"))) {
						errorMsg[0] = jo.getJSONArray("subErrors").getJSONObject(0).getString("message");
					}
					return jo.getString("code");
				}
				// checkin stores a new sessionId that the next pass reads at the top of the loop.
				// If checkin fails, the retry is sent with the old id.
				checkin(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Form-style encoding that turns a space into +; unlike escape it also encodes ':' and '%'. If
	 * encoding fails, the input is returned unchanged.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** 会话失效（code 21）时同步获取新的会话，存入 sessionId */
	public static void checkin(Context context) {
		// Signs with its own fixed key and sends no sysSid. sessionId is stored only on a 200
		// reply that contains one; on any other outcome the stack trace is printed and the old
		// value stays.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Map<String, Object> paramsMap = getBaseMap();
			paramsMap.put("sysMethod", "api.app.checkin");
			paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));
			HttpResponse httpResp = httpClient.execute(new HttpPost(getUrl(paramsMap)));
			if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject jo = new JSONObject(EntityUtils.toString(httpResp.getEntity(), "UTF-8"));
				if (!jo.isNull("sessionId")) {
					// commit writes synchronously, so the retry in request reads the new id
					// straight away.
					sp.edit().putString("sessionId", jo.getString("sessionId")).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/** 处理接口返回的错误码；已处理返回 true */
	public static boolean doErrorCode(Context context, String code) {
		// Null or non-numeric input, such as a JSON body, is not treated as a code, and false
		// tells the caller to parse it.
		if (code == null || !code.matches("\\d+")) {
			return false;
		}
		if ("21".equals(code)) {
			showToask(context, "会话已过期，请重试");
		} else if ("9".equals(code)) {
			showToask(context, "操作失败");
		} else {
			showToask(context, "服务不可用（" + code + "）");
		}
		// Every numeric code shows a toast and is reported as handled.
		return true;
	}

	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToask(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 两个日期（yyyy年MM月dd日）相差的天数：nowDate - lastDate */
	public static int GetDateDifference(String nowDate, String lastDate) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			// Rounding absorbs 23- or 25-hour days at daylight-saving changes, so the 5th minus
			// the 1st of the same month is 4. Unparseable input returns 0, which looks the same as
			// equal days.
			long diff = df.parse(nowDate).getTime() - df.parse(lastDate).getTime();
			return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 两个时间（yyyy-MM-dd HH:mm）相差的分钟数：nowTime - lastTime */
	public static long GetTimeDifference(String nowTime, String lastTime) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			// Integer division truncates toward zero, and a parse failure returns 0.
			return (df.parse(nowTime).getTime() - df.parse(lastTime).getTime()) / (60 * 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒时间戳转为指定格式 */
	public static String TimeStamp2Date(String timeStamp, String format) {
		// The input is milliseconds since the epoch. Non-numeric text throws NumberFormatException
		// to the caller.
		return new SimpleDateFormat(format, Locale.CHINA).format(new Date(Long.parseLong(timeStamp.trim())));
	}

	/** 指定格式的日期转为毫秒时间戳 */
	public static long Date2TimeStamp(String date, String format) {
		try {
			// Unparseable text returns 0, which is indistinguishable from the epoch itself.
			return new SimpleDateFormat(format, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** yyyy-MM-dd HH:mm 转为显示格式：今天/明天/昨天 HH:mm，今年 MM-dd HH:mm */
	public static String transToShowFormat(String time) {
		// Index 11 onward is HH:mm and index 5 onward is MM-dd HH:mm, so the input must match the
		// 16-character pattern exactly. Days are counted between midnights, so the time of day
		// does not matter, and rounding absorbs daylight-saving shifts. A date in another year, or
		// an unparseable one, is returned unchanged.
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time));
			Calendar today = Calendar.getInstance();
			String hm = time.substring(11);
			int days = (int) Math.round((startOfDay(c) - startOfDay(today)) / (24 * 60 * 60 * 1000.0));
			if (days == 0) {
				return "今天 " + hm;
			} else if (days == 1) {
				return "明天 " + hm;
			} else if (days == -1) {
				return "昨天 " + hm;
			} else if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
				return time.substring(5);
			}
			return time;
		} catch (Exception e) {
			return time;
		}
	}

	private static long startOfDay(Calendar c) {
		// Works on a clone, so the caller's Calendar is left unchanged.
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}

	public static Bitmap decodeResource(Bitmap bitmap, Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	/** 圆形剪切 */
	public static Bitmap cutBitmap(Bitmap bitmap) {
		// Takes the largest centred square; a 300x200 bitmap gives size 200, left 50, top 0. The
		// circle is drawn first, and SRC_IN then keeps the bitmap only inside it, which leaves the
		// corners transparent.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 两点间距离（米） */
	public static double calculateJWD(double lon1, double lat1, double lon2, double lat2) {
		// Haversine great-circle distance on a sphere of radius 6378137 m. Note that longitude
		// comes before latitude in the parameters. One degree of latitude apart gives about
		// 111,319 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Width in pixels of the activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String getVersion(Context context) {
		try {
			// An unknown package gives "", which updateVersion treats as version 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			// A present value is returned as text. A missing bundle or key gives null.
			return meta == null || meta.get(key) == null ? null : String.valueOf(meta.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 记录推送是否已绑定 */
	public static void setBind(Context context, boolean flag) {
		// Stored under bind_flag and committed synchronously.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("bind_flag", flag).commit();
	}

	/** 界面线程的 Handler：聊天线程经它通知界面 */
	public static Handler getHandler(Context context) {
		// Bound to the main looper, so posted runnables run on the UI thread; XmppRunnable relies
		// on this to touch views.
		return new Handler(context.getMainLooper());
	}

	/** 服务器版本（主版本.子版本）是否比当前安装的版本新 */
	public static boolean updateVersion(String mainVersion, String subVersion) {
		// Joins main and sub into one dotted version and compares it with the installed version
		// part by part as integers, counting missing parts as 0. Server 2 and 10 against local
		// 2.9: 2 equals 2, then 10 > 9 gives true. Equal versions give false. A non-numeric part
		// throws NumberFormatException.
		String[] server = (mainVersion + "." + subVersion).split("\\.");
		String[] local = getVersion(app()).split("\\.");
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
			int l = i < local.length && local[i].length() > 0 ? Integer.parseInt(local[i].trim()) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	public static String getRootFilePath() {
		// Ends with "/", so callers append a relative path directly, as DownFileThread does.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
}
