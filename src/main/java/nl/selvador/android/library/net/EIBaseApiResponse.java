/*
 * Holds a request's outcome in mutable fields that the request sets one at a time. Nothing is
 * checked or copied: the URL and maps are kept as the caller passed them.
 */
package nl.selvador.android.library.net;

import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The result of one request: the body, the HTTP status and what the request parsed from it. A
 * response counts as failed until the request marks it successful.
 */
public class EIBaseApiResponse {

	/**
	 * Starts false, so a request whose parseResult returns early stays failed, as
	 * GetNewsApiRequest does on an empty body.
	 */
	private boolean mResponseSuccess = false;
	private String mResponseData;
	/**
	 * The HTTP status, 0 until set.
	 */
	private int mResponseCode;
	private int mResponseId;
	private int mErrorCode;
	private String mErrorMessage;
	private URL mUrl;
	private Map<String, List<String>> mHeaders;
	private Map<String, String> mCookies;

	public boolean isResponseSuccess() {
		return mResponseSuccess;
	}

	public void setResponseSuccess(boolean responseSuccess) {
		mResponseSuccess = responseSuccess;
	}

	public String getResponseData() {
		return mResponseData;
	}

	public void setResponseData(String responseData) {
		mResponseData = responseData;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	public void setResponseId(int responseId) {
		mResponseId = responseId;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public void setUrl(URL url) {
		mUrl = url;
	}

	/**
	 * The map is stored by reference, so later changes made to it through the caller's reference
	 * show here.
	 */
	public void setHeaders(Map<String, List<String>> headers) {
		mHeaders = headers;
	}

	public void setCookies(Map<String, String> cookies) {
		mCookies = cookies;
	}
}
