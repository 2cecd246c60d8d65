/*
 * Keeps cookies in one name-to-value map. readCookies fills it from a connection's Set-Cookie
 * headers, and the other methods read it back. Attributes such as path or expires go into the same
 * map as plain entries, so they are also sent and exported as cookies.
 */
package nl.selvador.android.library.net;

import java.io.IOException;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class EICookieManager {
	private Map<String, String> mCookieStore = new HashMap<String, String>();

	/**
	 * Builds a new store on each call, with one cookie per map entry, attribute entries included.
	 */
	public BasicCookieStore getBasicCookieStore() {
		BasicCookieStore store = new BasicCookieStore();
		for (String cookieName : mCookieStore.keySet()) {
			BasicClientCookie cookie = new BasicClientCookie(cookieName, mCookieStore.get(cookieName));
			store.addCookie(cookie);
		}
		return store;
	}

	/**
	 * Returns the live map, so changes made by callers affect what is written later.
	 */
	public Map<String, String> getCookieStore() {
		return mCookieStore;
	}

	public String getSessionCookie() {
		String jSessionCookie = "";
		if (mCookieStore != null && mCookieStore.size() != 0) {
			for (String cookieName : mCookieStore.keySet()) {
				// Matches the name without regard to case. If no name matches, the result is an
				// empty string.
				if (cookieName.compareToIgnoreCase("JSESSIONID") == 0) {
					jSessionCookie = mCookieStore.get(cookieName);
				}
			}
		}
		return jSessionCookie;
	}

	public void readCookies(URLConnection conn) {
		// PARSE AND APPLY COOKIES
		Map<String, List<String>> headerFields = conn.getHeaderFields();
		if (conn.getHeaderFields() != null) {
			for (String headerKey : headerFields.keySet()) {
				// Header names are matched without regard to case, and the null key of the status
				// line is skipped.
				if (headerKey != null && headerKey.equalsIgnoreCase("set-cookie")) {
					List<String> headerField = headerFields.get(headerKey);
					for (String field : headerField) {
						StringTokenizer st = new StringTokenizer(field, ";");
						if (st.hasMoreTokens()) {
							// The first segment is the cookie itself and keeps the case of its
							// name. For example, "JSESSIONID=abc; Path=/; HttpOnly" stores
							// JSESSIONID=abc and then path=/, and HttpOnly, which has no '=', is
							// skipped.
							String token = st.nextToken();
							String name = token.substring(0, token.indexOf("="));
							String value = token.substring(token.indexOf("=") + 1, token.length());
							mCookieStore.put(name, value);
						}
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							if (token.indexOf("=") > 0) {
								String name = token.substring(0, token.indexOf("=")).trim().toLowerCase();
								String value = token.substring(token.indexOf("=") + 1, token.length());
								mCookieStore.put(name, value);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sends every entry as one "name=value; name=value" Cookie header. The single stored expires
	 * entry decides for all of them: once it is past, an empty header is set.
	 */
	public synchronized void writeCookies(URLConnection conn) throws IOException {

		conn.getURL();

		StringBuffer sb = new StringBuffer();
		for (Iterator<String> i = mCookieStore.keySet().iterator(); i.hasNext();) {
			String key = i.next();
			if (isNotExpired(mCookieStore.get("expires"))) {
				sb.append(key);
				sb.append("=");
				sb.append(mCookieStore.get(key));
				if (i.hasNext()) {
					sb.append("; ");
				}
			}
		}
		try {
			conn.setRequestProperty("Cookie", sb.toString());
		} catch (IllegalStateException e) {
			// Setting a request property on an open connection throws IllegalStateException, which
			// reaches callers as an IOException.
			throw new IOException(
					"Illegal State! Cookies cannot be set on a URLConnection that is already connected. "
							+ "Only call setCookies(java.net.URLConnection) AFTER calling java.net.URLConnection.connect().");
		}
	}

	public boolean isNotExpired(String cookieExpires) {
		boolean isntExpired = true;
		// The pattern uses a 24-hour clock and English day and month names, as cookie dates do; a
		// date written with spaces ("01 Jan 2030") is read as the dashed form. A value that cannot
		// be parsed counts as expired, while null counts as not expired.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);

		if (cookieExpires != null) {
			// Has expired?
			Date now = new Date();

			try {
				// A cookie is expired only when now is strictly later than the parsed expiry, so
				// the exact expiry instant still counts as valid.
				if (now.compareTo(formatter.parse(cookieExpires.replaceFirst("(\\d+) (\\w+) (\\d+)", "$1-$2-$3"))) > 0) {
					isntExpired = false;
				}
			} catch (ParseException pe) {
				pe.printStackTrace();
				isntExpired = false;
			}
		}
		return isntExpired;
	}

	/**
	 * Returns the same live map as getCookieStore.
	 */
	public Map<String, String> getCookies() {
		return mCookieStore;
	}

}
