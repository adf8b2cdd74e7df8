package com.garberia.radarbasic.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs to the vendor server and returns the answer's body, or null on any failure.
 */
public class HttpUtils {

	/** Sends the params as a form body. */
	public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), encode));
			}
			return post(strUrlPath, body.toString().getBytes(encode), encode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sends an empty body. */
	public static String submitPostData2(String strUrlPath, String encode) {
		try {
			return post(strUrlPath, new byte[0], encode);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String post(String strUrlPath, byte[] body, String encode) throws Exception {
		// The callers put raw JSON in the query: quote what a URL may not hold.
		URL url = new URL(strUrlPath);
		url = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null).toURL();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			answer.write(buffer, 0, len);
		}
		in.close();
		return answer.toString(encode);
	}
}
