/*
 * Posts one XML request per call to the IDD server over HttpURLConnection and hands the answer
 * back as an in-memory stream. The address is read from the system property on every call, so a
 * change to the property applies to the next request.
 */
package net.jaldalia.prov.idd.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the screens' request XML to the IDD server. The address is the system property
 * "idd.server", by default the provider's own.
 */
public class IddServiceController {

	public static final String IDD_SERVER_ADDR = "https://idd.isp.example/idd0030/service";

	/**
	 * Milliseconds, applied both to connecting and to each read: 10 seconds each.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * POSTs the XML and returns the whole response body, or null when the server can't be
	 * reached, times out or answers with an error.
	 */
	public InputStream submitRequestToIddServer(String requestXml) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(System.getProperty("idd.server", IDD_SERVER_ADDR)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(requestXml.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// The body is copied into memory before the finally block disconnects, so the caller
			// can still read it after the connection is closed.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return new ByteArrayInputStream(body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
