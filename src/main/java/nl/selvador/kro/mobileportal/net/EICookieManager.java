package nl.selvador.kro.mobileportal.net;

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

/**
 * Keeps cookie names and cookie attributes in one flat map of name to value.
 */
public class EICookieManager {
	
	private Map<String, String> mCookieStore;
	
	public EICookieManager() {
		mCookieStore = new HashMap<String, String>();
	}
	
	/**
	 * Gets cookies as {@link BasicCookieStore}
	 * for use in the HttpClient library
	 * 
	 * @return cookie store
	 */
	public BasicCookieStore getBasicCookieStore() {
		BasicCookieStore bcc = new BasicCookieStore();
				
		for (String cookieName:mCookieStore.keySet()) {
			BasicClientCookie basicClientCookie= new BasicClientCookie(cookieName, mCookieStore.get(cookieName));
			bcc.addCookie(basicClientCookie);
	    }		
		return bcc;
	}

	/**
	 *  Gets cookies as {@link Map}
	 *  
	 * @return cookie store
	 */
	public Map<String, String> getCookieStore() {
		// Returns the live map, not a copy, so changes a caller makes go straight into the store.
		return mCookieStore;
	}
	
	/**
	 * Gets the JSESSIONID session cookie
	 * 
	 * @return the session cookie value, or an empty string if there is none
	 */
	public String getSessionCookie() {
		String jsessionCookie = "";
		
		if (mCookieStore != null && mCookieStore.size() != 0) {
			for (String cookieName:mCookieStore.keySet()) {
				
				// The name match ignores case. If several keys differ only in case, the last one
				// iterated wins.
				if (cookieName.compareToIgnoreCase("JSESSIONID") == 0) {
					jsessionCookie = mCookieStore.get(cookieName);
				}
			}
		}
		return jsessionCookie;
	}
	
	/**
	 * Reads cookies from a {@link URLConnection}
	 * 
	 * @param conn the connection to get the cookies from
	 */
	public void readCookies(URLConnection conn) {
		
		Map<String, List<String>> headerFields = conn.getHeaderFields();

		if (conn.getHeaderFields() != null) {
			
			for (String key : headerFields.keySet()) {

				if (key != null && key.equalsIgnoreCase("set-cookie")) { // Header is cookies
					List<String> headerField = headerFields.get(key);
					for (String headerValue : headerField) {
						StringTokenizer st = new StringTokenizer(headerValue, ";");

						// The first token is the cookie itself
						if (st.hasMoreTokens()) {
							String token = st.nextToken();

							// Splits at the first '=', so "a=b=c" gives name "a" and value "b=c".
							// A first token with no '=' makes substring throw.
							String name = token.substring(0, token.indexOf("="));
							String value = token.substring(token.indexOf("=") + 1, token.length());

							// A later Set-Cookie with the same name overwrites the earlier value.
							mCookieStore.put(name, value);
						}

						// The remaining tokens are attributes, stored with lowercase names
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							// Attributes with no '=' (or an empty name) are not stored.
							if (token.indexOf("=") > 0) {
								mCookieStore.put(token.substring(0, token.indexOf("=")).trim().toLowerCase(), token.substring(
										token.indexOf("=") + 1, token.length()));
							}
						}
					}
				}
			}
		}
    }

	/**
	 * Sets cookies for {@link URLConnection}
	 * 
	 * @param conn the connection to set cookies for
	 * @throws IOException
	 */
	public synchronized void writeCookies(URLConnection conn) throws IOException {

        conn.getURL();
        StringBuffer cookieStringBuffer = new StringBuffer();

        Iterator<String> iterator = mCookieStore.keySet().iterator();
        
        while (iterator.hasNext()) {
            String cookieName = iterator.next();

            // Every key is checked against the single stored "expires" entry, so either all
            // entries are written or none are.
            if (isNotExpired(mCookieStore.get("expires"))) {
                cookieStringBuffer.append(cookieName);
                cookieStringBuffer.append("=");
                cookieStringBuffer.append(mCookieStore.get(cookieName));
                if (iterator.hasNext()) {
                    cookieStringBuffer.append("; ");
                }
            }
        }

        try {
            // setRequestProperty throws IllegalStateException once connected. It is rethrown as
            // IOException so callers handle one exception type.
            conn.setRequestProperty("Cookie", cookieStringBuffer.toString());
        } catch (IllegalStateException ise) {
        	throw new IOException("Illegal State! Cookies cannot be set on a URLConnection that is already connected. " +
                    "Only call setCookies(java.net.URLConnection) AFTER calling java.net.URLConnection.connect().");
        }
    }	
	
	/**
	 * Checks if cookie timestamp is not expired
	 * 
	 * @param cookieExpires
	 * @return true if not expired
	 */
	public boolean isNotExpired(String cookieExpires) {
		
		boolean isNotExpired = true;
		
		// Names of days and months are parsed in English, as cookie dates are written, on the
		// 24-hour clock; a date written with spaces ("01 Jan 2030") is read as the dashed form.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);

	    // No stored expiry counts as not expired. An unparsable one counts as expired.
	    if (cookieExpires != null) {
		    Date now = new Date();
		    Date expires;
			try {
				expires = sdf.parse(cookieExpires.replaceFirst("(\\d+) (\\w+) (\\d+)", "$1-$2-$3"));
				// Expired only when now is strictly after the expiry time.
				isNotExpired = now.compareTo(expires) <= 0;
			} catch (ParseException pe) {
				pe.printStackTrace();
				isNotExpired = false;
			}
	    }
		return isNotExpired;
	}

	/**
	 * @return the cookie store
	 */
	public Map<String, String> getCookies() {
		return mCookieStore;
	}		
}
