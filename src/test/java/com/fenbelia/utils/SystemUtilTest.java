/*
 * Checks the static helpers of SystemUtil, OSPSignUtil and StringUtil. They cover date and time
 * conversion and differences, request signing, URL building, error-code toasts, string validators,
 * the province table against SetWorkLine, and a distance in metres. Every test stands alone; the
 * URL test restores the system property it sets.
 */
package com.fenbelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Robolectric supplies the application Context and the toast shadow that the error-code test
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

	@Test
	public void timeStampsAndDifferences() {
		// Parsing and then formatting with the same pattern must give back the same text, so the
		// two methods must agree on pattern and time zone.
		long ts = SystemUtil.Date2TimeStamp("2015-03-08 07:05", "yyyy-MM-dd HH:mm");
		assertEquals("2015-03-08 07:05", SystemUtil.TimeStamp2Date(String.valueOf(ts), "yyyy-MM-dd HH:mm"));
		// Days of the first date minus the second: 2015 is not a leap year, so 02-28 to 03-02 is 2
		// days.
		assertEquals(2, SystemUtil.GetDateDifference("2015年03月02日", "2015年02月28日"));
		assertEquals(-1, SystemUtil.GetDateDifference("2015年03月01日", "2015年03月02日"));
		assertEquals(6, SystemUtil.GetTimeDifference("2015-03-08 08:01", "2015-03-08 07:55"));
		// Minutes across midnight: 23:00 to 00:10 the next day is 70, so the date part counts too.
		assertEquals(70, SystemUtil.GetTimeDifference("2015-03-09 00:10", "2015-03-08 23:00"));
		String now = SystemUtil.getDate("yyyy-MM-dd HH:mm");
		// substring(11) drops the "yyyy-MM-dd " prefix, leaving the HH:mm that follows "今天 ".
		assertEquals("今天 " + now.substring(11), SystemUtil.transToShowFormat(now));
	}

	@Test
	public void signLeavesOutSysSignAndIgnoresOrder() {
		// LinkedHashMap keeps insertion order, so a and b iterate their keys in opposite orders,
		// yet must sign alike.
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("mobile", "13800000000");
		a.put("sysMethod", "api.app.login");
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("sysMethod", "api.app.login");
		b.put("mobile", "13800000000");
		String sign = OSPSignUtil.sign(a, "K");
		assertEquals(sign, OSPSignUtil.sign(b, "K"));
		// A sysSign entry already in the map must not change the signature.
		b.put("sysSign", sign);
		assertEquals(sign, OSPSignUtil.sign(b, "K"));
		b.put("mobile", "13800000001");
		assertNotEquals(sign, OSPSignUtil.sign(b, "K"));
		assertNotEquals(sign, OSPSignUtil.sign(a, "other"));
	}

	@Test
	public void getUrlPutsEveryParameterInTheQueryWithoutEncodingTwice() {
		// The asserted prefix shows that getUrl takes its base from this property.
		System.setProperty("server_url", "http://localhost:1/router");
		try {
			Map<String, Object> m = new HashMap<String, Object>();
			// An already escaped value must pass through unchanged, with %20 not turned into
			// %2520.
			m.put("startTime", "2014-11-12%2018:30:00");
			m.put("address", SystemUtil.encode("北京 西单"));
			// Plain values get escaped by getUrl itself, a space as %20 and & as %26.
			m.put("note", "a b&c");
			String url = SystemUtil.getUrl(m);
			assertTrue(url, url.startsWith("http://localhost:1/router?"));
			assertTrue(url, url.contains("startTime=2014-11-12%2018:30:00"));
			assertTrue(url, url.contains("address=%E5%8C%97%E4%BA%AC+%E8%A5%BF%E5%8D%95"));
			assertTrue(url, url.contains("note=a%20b%26c"));
		} finally {
			System.clearProperty("server_url");
		}
	}

	@Test
	public void doErrorCodeHandlesBareCodesOnly() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertFalse(SystemUtil.doErrorCode(ctx, null));
		assertFalse(SystemUtil.doErrorCode(ctx, ""));
		// Only a bare code counts: null, empty text and a JSON body all give false.
		assertFalse(SystemUtil.doErrorCode(ctx, "{\"code\":\"5\"}"));
		assertTrue(SystemUtil.doErrorCode(ctx, "5"));
		assertEquals("服务不可用（5）", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stringChecks() {
		// Only null and the literal text "null" are hidden; "0" still shows.
		assertFalse(StringUtil.isShow("null"));
		assertFalse(StringUtil.isShow(null));
		assertTrue(StringUtil.isShow("0"));
		assertTrue(StringUtil.isPhoneNumberValid("13812345678"));
		// Exactly 11 digits starting with 1: ten digits fail, and so does a leading 2.
		assertFalse(StringUtil.isPhoneNumberValid("1381234567"));
		assertFalse(StringUtil.isPhoneNumberValid("23812345678"));
		assertTrue(StringUtil.isCarNoValid("京A12345"));
		// Letters are allowed after the city letter too.
		assertTrue(StringUtil.isCarNoValid("粤BD2X78"));
		assertTrue(StringUtil.isCarNoValid("台A12345"));
		assertFalse(StringUtil.isCarNoValid("京12345"));
		assertFalse(StringUtil.isCarNoValid("A123456"));
	}

	@Test
	public void cityRowsFollowSetWorkLinesProvinces() throws Exception {
		// citys is a private instance field, so it is read by reflection from a freshly built
		// SetWorkLine.
		java.lang.reflect.Field f = com.fenbelia.SetWorkLine.class.getDeclaredField("citys");
		f.setAccessible(true);
		String[] provinces = (String[]) f.get(new com.fenbelia.SetWorkLine());
		assertEquals(provinces.length, com.fenbelia.constants.Constants.ALL_CITYS.length);
		for (int i = 0; i < provinces.length; i++) {
			String[] row = com.fenbelia.constants.Constants.ALL_CITYS[i];
			assertEquals(provinces[i], row[0]);
			boolean municipality = "北京天津上海重庆".contains(provinces[i]);
			// The province name is the failure message; the four municipalities must have
			// one-entry rows, every other province a longer row.
			assertEquals(provinces[i], municipality, row.length == 1);
		}
	}

	@Test
	public void distanceInMetres() {
		// 天安门 to 西单: about 1.8 km
		double d = SystemUtil.calculateJWD(116.3975, 39.9087, 116.3770, 39.9070);
		assertTrue(String.valueOf(d), d > 1600 && d < 2000);
		assertEquals(0, SystemUtil.calculateJWD(116.3, 39.9, 116.3, 39.9), 0.001);
	}
}
