package com.rennenia.applib.utils;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebUtils {

	private static final String TAG = "WebUtils";
	/**
	 * Setting that points the report links at another server, e.g. "http://127.0.0.1:8080": the
	 * link's scheme and host are replaced by it, its path is kept.
	 */
	public static final String STATS_SERVER_PROPERTY = "applib.stats.server";

	/**
	 * Posts the params as a form and gives the answer's stream, or null when the request fails.
	 */
	public static InputStream getPOSTStream(String url, String userAgent, Map<String, String> params) {
		try {
			URL link = new URL(url);
			String server = System.getProperty(STATS_SERVER_PROPERTY);
			if (server != null && !server.isEmpty()) {
				link = new URL(server + link.getFile());
			}

			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			HttpURLConnection connection = (HttpURLConnection) link.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = connection.getOutputStream();
			os.write(data);
			os.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return connection.getInputStream();
		} catch (Exception e) {
			Log.w(TAG, "POST to " + url + " failed", e);
			return null;
		}
	}
}
