/*
 * Runs one HTTP request on an AsyncTask. onPreExecute calls onStartRequest; the background thread
 * builds the URL through createUrl, fetches it with callUrl and hands the body to the subclass's
 * parseResult. Then onPostExecute, on the main thread, records success and dispatches
 * onRequestSuccess or onRequestFailed. Subclasses decide success by setting it on the response
 * inside parseResult. Headers, query parameters, method and post body are set on the instance
 * before execute.
 */
package nl.selvador.kro.aaa.library.ODI.request;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import nl.selvador.android.library.net.EIBaseApiResponse;

public abstract class ODIEIBaseApiRequest extends AsyncTask<Void, Object, EIBaseApiResponse> {

    public static final String HTTPMETHOD_POST = "POST";
    public static final String HTTPMETHOD_GET = "GET";
    private Context mContext;
    private HashMap<String, String> mHeaders;
    private HashMap<String, String> mParams;
    /**
     * Defaults to GET; only the exact strings GET and POST change how callUrl builds the request.
     */
    private String mHttpMethod = HTTPMETHOD_GET;
    private String mPostBody;
    private boolean mSuccess = false;
    private boolean mSslConnection = false;

    protected ODIEIBaseApiRequest() {
        mHeaders = new HashMap<String, String>();
        mParams = new HashMap<String, String>();
    }

    /**
     * Copies method, params and headers into the given request and returns it. Post body, context
     * and the SSL flag are not copied, and the maps are merged into, not replaced.
     */
    public ODIEIBaseApiRequest newInstance(ODIEIBaseApiRequest request) {
        request.setHttpMethod(getHttpMethod());

        request.getParams().putAll(getParams());
        request.getHeaders().putAll(getHeaders());

        return request;
    }

    public abstract String getRequestIdentifier();

    public boolean isSslConnection() {
        return mSslConnection;
    }

    public void setSslConnection(boolean sslConnection) {
        mSslConnection = sslConnection;
    }

    /**
     * Raw map exposed for callers to fill; callUrl reads each value as a String.
     */
    public HashMap getParams() {
        return mParams;
    }

    public abstract void onStartRequest();

    public String getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public abstract void onRequestSuccess(EIBaseApiResponse response);

    public abstract void onRequestFailed(EIBaseApiResponse response);

    public String getPostBody() {
        return mPostBody;
    }

    public void setPostBody(String postBody) {
        mPostBody = postBody;
    }

    public abstract String createUrl();

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    protected abstract void parseResult(String result, EIBaseApiResponse response);

    /**
     * Final, so subclasses hook in through onStartRequest instead.
     */
    @Override
    protected final void onPreExecute() {
        onStartRequest();
    }

    @Override
    protected EIBaseApiResponse doInBackground(Void... params) {
        EIBaseApiResponse response = new EIBaseApiResponse();

        String url = createUrl();
        response = callUrl(url);
        // Runs on the background thread, so parseResult must not touch the UI; it may receive null
        // when callUrl got no body.
        parseResult(response.getResponseData(), response);

        return response;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(EIBaseApiResponse response) {
        // check response for errors
        mSuccess = response.isResponseSuccess();
        // mSuccess is stored before either callback runs, so isSuccess is already valid inside
        // them, which the manager's Runnables rely on.
        if (response.isResponseSuccess()) {
            onRequestSuccess(response);
        } else {
            onRequestFailed(response);
        }
    }

    public EIBaseApiResponse callUrl(String urlString) {
        // Turns off HTTP keep-alive for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        EIBaseApiResponse response = new EIBaseApiResponse();
        String responseData;
        HttpURLConnection userConnection = null;
        DataOutputStream wr;
        // Replaces the process-wide default HTTPS socket factory before connecting.
        if (isSslConnection()) installDefaultSslContext();

        try {

            // Example: params {q="a b", n="2"} become "?q=a+b&n=2" in HashMap order. The first key
            // gets "?" and the rest "&", and both keys and values are URL-encoded as UTF-8.
            StringBuffer urlParameters = new StringBuffer();
            int ctr = 0;

            for (String key : mParams.keySet()) {
                if (ctr == 0) {
                    urlParameters.append("?");
                } else {
                    urlParameters.append("&");
                }
                urlParameters.append(URLEncoder.encode(key, "UTF-8"));
                urlParameters.append("=");
                urlParameters.append(URLEncoder.encode(mParams.get(key), "UTF-8"));
                ctr++;
            }

            // Only GET appends the query string; a POST sends just the post body.
            if (getHttpMethod().compareTo(HTTPMETHOD_GET) == 0) {
                urlString = urlString + urlParameters.toString();
            }

            URL url = new URL(urlString);

            if (urlString.startsWith("https://")) {
                userConnection = (HttpsURLConnection) url.openConnection();
            } else {
                userConnection = (HttpURLConnection) url.openConnection();
            }

            // Five seconds to connect, and five for each read, so a stalled response ends the request.
            userConnection.setConnectTimeout(5000);
            userConnection.setReadTimeout(5000);

            for (String header : mHeaders.keySet()) {
                userConnection.addRequestProperty(header, mHeaders.get(header));
            }

            // Output must be enabled before getOutputStream; a null post body still sends an empty
            // body.
            if (getHttpMethod().compareTo(HTTPMETHOD_POST) == 0) {
                userConnection.setUseCaches(false);
                userConnection.setDoInput(true);
                userConnection.setDoOutput(true);
                wr = new DataOutputStream(userConnection.getOutputStream());
                if (mPostBody != null) {
                    wr.write(mPostBody.getBytes("UTF-8"));
                }
                wr.flush();
                wr.close();
            }

            // getInputStream throws an IOException for error status codes, so those land in the
            // catch with no data recorded.
            responseData = readResult(userConnection.getInputStream());

            // Data, status code and final URL are recorded only for a non-empty body; an empty or
            // failed read leaves the response as constructed.
            if (responseData != null && responseData.length() != 0) {
                response.setResponseData(responseData);
                response.setResponseCode(userConnection.getResponseCode());
                response.setUrl(userConnection.getURL());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnects on every path, including after an exception.
            if (userConnection != null) {
                userConnection.disconnect();
            }
        }

        return response;
    }

    /**
     * Reads lines and joins them with no separator, then trims, so "a\nb\n" yields "ab". Returns
     * null for a null stream or a read error, and decodes with the platform default charset.
     */
    public String readResult(InputStream inputStream) {

        String response = null;
        StringBuilder responseString;
        BufferedReader br = null;
        InputStreamReader isr = null;

        if (inputStream != null) {
            try {
                isr = new InputStreamReader(inputStream);
                br = new BufferedReader(isr);

                responseString = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    responseString.append(line);
                }
                response = responseString.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return response;
    }

    /**
     * Installs a TLS socket factory backed by the platform's default trust store,
     * so server certificates and host names are still verified.
     */
    public void installDefaultSslContext() {
        // Any failure is printed and ignored, leaving the previous default factory in place.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
