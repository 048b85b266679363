/*
 * Builds the MD5 request signature and sends form POSTs, keeping no state between calls. httpPost
 * blocks until the whole response is read, bounded by a 10 s connect timeout and a 10 s read
 * timeout, and turns every exception into null.
 */
package org.cocos2dx.lua;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class QuavotiaUtils {

	/**
	 * MD5, in lower-case hex, of the parameters sorted by name as name=value joined with &,
	 * followed by signKey and then androidDCK.
	 */
	public static String getSig(Map<String, String> params, String signKey, String androidDCK) throws Exception {
		StringBuilder text = new StringBuilder();
		// The TreeMap copy sorts entries by key whatever the caller's map order is; for {time=9,
		// b=2, a=1} the text becomes a=1&b=2&time=9.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(param.getKey()).append('=').append(param.getValue());
		}
		// The keys follow the last value with no separator, giving a=1&b=2&time=9keydck for
		// signKey key and androidDCK dck; empty params leave only the two keys.
		text.append(signKey).append(androidDCK);
		StringBuilder sig = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
			// %02x pads each of the 16 digest bytes to two lower-case digits, so the result is
			// always 32 characters long.
			sig.append(String.format("%02x", b));
		}
		return sig.toString();
	}

	/**
	 * POSTs the parameters form-encoded in UTF-8 and returns the response body, or null when the
	 * request fails.
	 */
	public static String httpPost(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Unlike getSig, the form keeps the caller's map order.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream output = connection.getOutputStream()) {
				output.write(form.toString().getBytes("UTF-8"));
			}
			// Any status other than 200 returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream input = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) > 0) {
					body.write(buffer, 0, count);
				}
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
