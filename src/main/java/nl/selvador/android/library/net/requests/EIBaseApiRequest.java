/*
 * Runs one HTTP request as an AsyncTask and reports the outcome to an EIBaseApi and to subclass
 * hooks. onPreExecute notifies the api on the UI thread. doInBackground then may publish a cached
 * result first and afterwards fetches from the network through callUrl. Subclass parseResult
 * interprets whichever text arrives. onPostExecute stores a successful network result in a private
 * file named after the request, then calls onRequestSuccess or onRequestFailed. Subclasses provide
 * the URL, the identifier and the parsing. The helper getters extract JSON fields with defaults
 * instead of exceptions.
 */
package nl.selvador.android.library.net.requests;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import nl.selvador.android.library.crypt.MD5;
import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.EICookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress is typed Object so that a whole cached EIBaseApiResponse can travel to
 * onProgressUpdate.
 */
public abstract class EIBaseApiRequest extends AsyncTask<Void,Object,EIBaseApiResponse> {

    public static final String HTTPMETHOD_GET = "GET";
    public static final String HTTPMETHOD_POST = "POST";
    public static final String HTTPMETHOD_PUT = "PUT";
    public static final String HTTPMETHOD_DELETE = "DELETE";

    private EIBaseApi mApi;
    /**
     * String-to-string params, URL-encoded into the query string for GET or into the body
     * otherwise.
     */
    private HashMap<String,String> mParams;
    private HashMap<String,String> mHeaders;
    private String mHttpMethod;
    /**
     * When true, doInBackground reads the cache before the network, and onPostExecute writes
     * successful results back.
     */
    private boolean mEnableCaching;
    private boolean mSslConnection;
    private Context mContext;
    private boolean mReadCookies;
    private boolean mWriteCookies;

    /**
     * Defaults: GET, no caching, no cookie reading or writing, empty header and param maps.
     */
    protected EIBaseApiRequest(EIBaseApi api, Context context) {
        mApi = api;
        mContext = context;
        mHttpMethod = HTTPMETHOD_GET;
        mEnableCaching = false;
        mSslConnection = false;
        mReadCookies = false;
        mWriteCookies = false;

        mHeaders = new HashMap<String, String>();
        mParams = new HashMap<String, String>();
    }

    /**
     * Copies configuration, not results; the flags for caching, SSL and cookies are not
     * transferred.
     */
    public EIBaseApiRequest newInstance(EIBaseApiRequest request) {
        request.setApi(getApi());
        request.setContext(getContext());
        request.setHttpMethod(getHttpMethod());
        request.getParams().putAll(getParams());
        request.getHeaders().putAll(getHeaders());
        return request;
    }

    public boolean isSslConnection() {
        return mSslConnection;
    }

    public void setSslConnection(boolean useSslConnection) {
        mSslConnection = useSslConnection;
    }

    public EIBaseApi getApi() {
        return mApi;
    }

    public void setApi(EIBaseApi mApi) {
        this.mApi = mApi;
    }

    /**
     * Returned raw so subclasses can override it with another value type, as the JSON-RPC request
     * does.
     */
    public HashMap getParams() {
        return mParams;
    }

    public String getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.mHttpMethod = httpMethod;
    }

    public boolean isEnableCaching() {
        return mEnableCaching;
    }

    public void setEnableCaching(boolean enableCaching) {
        this.mEnableCaching = enableCaching;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public boolean isReadCookies() {
        return mReadCookies;
    }

    public void setReadCookies(boolean readCookies) {
        mReadCookies = readCookies;
    }

    public boolean isWriteCookies() {
        return mWriteCookies;
    }

    public void setWriteCookies(boolean writeCookies) {
        mWriteCookies = writeCookies;
    }

    @Override
    protected final void onPreExecute() {
        mApi.onApiRequestStart(getRequestIdentifier());

        onStartRequest();
    }

    @Override
    protected EIBaseApiResponse doInBackground(Void... params) {
        EIBaseApiResponse response = new EIBaseApiResponse();
        // Runs on the worker thread; a cache hit is delivered early, but the network call still
        // always follows.
        if (mEnableCaching) {
            //check if there is a cached version
            String cachedData = readCache(response, getCacheName(getRequestIdentifier()));
            // Null when the cache file is missing, unreadable or empty.
            if (cachedData != null) {

                parseResult(cachedData, response);

                // Published only if parseResult marked the cached text successful, so corrupt
                // cache content never reaches the api.
                if (response.isResponseSuccess())
                    publishProgress(response);
            }
        }

        String url = createUrl();
        // A new response object replaces the cached one, so no state from the cached parse carries
        // into the network result.
        response = callUrl(url, isWriteCookies(), isReadCookies());

        // The data may be null after a failed or empty reply, so parseResult implementations must
        // accept null.
        parseResult(response.getResponseData(),response);

        return response;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Only a single EIBaseApiResponse is forwarded; other progress values are ignored.
        if (mApi != null && values != null && values.length == 1 && values[0] instanceof EIBaseApiResponse) {
            //if there is a cached version, we finished this asynctask with some results so far.
            //tell the api we finished with a succesful result, so your ui can process this step
            mApi.onApiRequestFinishedSuccessful(getRequestIdentifier(), (EIBaseApiResponse) values[0], this);
        }
    }

    @Override
    protected void onPostExecute(EIBaseApiResponse result) {
        // Only network results are written to the cache; the cached text is stored exactly as
        // parseResult will later receive it.
        if (result.isResponseSuccess()) {
            if (mEnableCaching) {
                writeCache(getCacheName(getRequestIdentifier()), result.getResponseData());
            }

            onRequestSuccess(result);

        } else {
            onRequestFailed(result);
        }
    }

    /**
     * Never sets the success flag itself; whether the result counts as a success is decided by
     * parseResult or by the response's default.
     */
    public EIBaseApiResponse callUrl(String url, boolean writeCookies, boolean readCookies) {
        System.setProperty("http.keepAlive", "false");
        EIBaseApiResponse response = new EIBaseApiResponse();
        HttpURLConnection con = null;

        int responseCode = 0;
        try {
            //Create correct url
            StringBuffer urlParameters = new StringBuffer();
            int ctr = 0;
            // For GET with a=1 and b="x y", the loop builds "?a=1&b=x+y", because URLEncoder turns
            // a space into "+"; the order follows HashMap iteration.
            for (String key : mParams.keySet()) {
                if (ctr == 0 && getHttpMethod().compareTo(HTTPMETHOD_GET) == 0) {
                    urlParameters.append("?");
                } else {
                    urlParameters.append("&");
                }
                urlParameters.append(URLEncoder.encode(key, "UTF-8"));
                urlParameters.append("=");
                urlParameters.append(URLEncoder.encode(mParams.get(key), "UTF-8"));
                ctr++;
            }

            if (getHttpMethod().compareTo(HTTPMETHOD_GET) == 0)
                url += urlParameters.toString();

            //Send Request
            URL obj = new URL(url);

            // The https branch only narrows the type; both branches open the connection the same
            // way.
            if (url.startsWith("https://"))
                con = (HttpsURLConnection) obj.openConnection();
            else
                con = (HttpURLConnection) obj.openConnection();

            con.setConnectTimeout(5000);
            // A server that stops answering ends the request, so later queued tasks still run.
            con.setReadTimeout(5000);
            // Must be set before the connection opens; unsupported names make it throw a
            // ProtocolException, which the IOException handler catches.
            con.setRequestMethod(getHttpMethod());

            for (String header : mHeaders.keySet()) {
                con.addRequestProperty(header, mHeaders.get(header));
            }

            EICookieManager cookieManager = mApi.getCookieManager();

            // Headers and cookies must be added before any stream is opened, since request
            // properties cannot change after connecting.
            if (writeCookies && cookieManager != null)
                cookieManager.writeCookies(con);

            if (getHttpMethod().compareTo(HTTPMETHOD_GET) != 0) {
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        con.getOutputStream());
                // writeBytes keeps only the low byte of each char; URLEncoder output is ASCII, so
                // nothing is lost.
                wr.writeBytes(urlParameters.toString());
                wr.flush();
                wr.close();
            }

            //Read Response
            con.getInputStream();

            String responseData = readResult(con.getInputStream());

            // An empty body leaves the response data unset instead of storing an empty string.
            if (responseData != null && responseData.length() != 0) {
                response.setResponseData(responseData);
            }
            response.setResponseCode(con.getResponseCode());
            response.setUrl(con.getURL());

            response.setHeaders(con.getHeaderFields());

            if (readCookies && cookieManager != null) {
                cookieManager.readCookies(con);
                response.setCookies(cookieManager.getCookies());
            }

        } catch (IOException e) {
            // Even on a failed exchange, this still records the status and any body the server
            // sent. A 404 page, for example, arrives through the error stream. If no status can be
            // read, the code stays 0.
            try {
                responseCode = con.getResponseCode();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            // A null connection yields a null stream, which readResult turns into null data.
            String responseData = readResult(con != null ? con.getErrorStream() : null);
            response.setResponseData(responseData);
            response.setErrorMessage(e.getMessage());
            response.setResponseCode(responseCode);

            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns null only for a null stream or when reading fails; an empty body gives "".
     */
    public String readResult(InputStream inputStream) {
        String result = null;

        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            if (inputStream != null) {
                isr = new InputStreamReader(inputStream);
                br = new BufferedReader(isr);

                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }

                // Lines are joined without separators and then trimmed, so "{", " \"a\":1" and "}"
                // become "{ \"a\":1}".
                result = response.toString().trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (isr != null)
                    isr.close();
            } catch (IOException iox) {
                iox.printStackTrace();
            }
        }
        return result;
    }

    public void trustEveryone() {
        try {

            // Accept every host name
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            // Create a trust manager that does not validate certificate chains
            // Install the all-trusting trust manager
            X509TrustManager[] trustAllCerts = new X509TrustManager[]{
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }

                        public void checkClientTrusted(
                                java.security.cert.X509Certificate[] certs, String authType) {
                        }

                        public void checkServerTrusted(
                                java.security.cert.X509Certificate[] certs, String authType) {
                        }
                    }
            };
            SSLContext sc;

            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * --------------------------------------- Caching
     * -----------------------------
     * --------------------------------------------------
     * ----------------------------------
     */
    public String getCacheName(String requestIdentifier) {
        // For identifier "login" and params user=bob, the text "login-user=bob" is hashed with
        // MD5.stringToMD5 to form the file name; the key order depends on HashMap iteration.
        StringBuffer buff = new StringBuffer();
        buff.append(requestIdentifier);

        HashMap params = getParams();
        Set<String> keys = params.keySet();
        for (String s : keys) {
            buff.append("-");
            buff.append(s);
            buff.append("=");
            buff.append(params.get(s));
        }

        return MD5.stringToMD5(buff.toString());
    }

    public String readCache(EIBaseApiResponse response, String cacheName) {

        StringBuffer jsonString = null;
        InputStream in = null;
        try {
            // Reads the app-private file; a missing file throws, which the empty catch turns into
            // a null result.
            FileInputStream fis = getContext().openFileInput(cacheName);
            in = new BufferedInputStream(fis);
            // The bytes are decoded once at the end, so a character split across two reads stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            int n;
            byte[] buffer = new byte[1024];
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decoded with the platform default charset, the same one writeCache uses in getBytes,
            // so the round trip matches.
            jsonString = new StringBuffer(new String(bytes.toByteArray()));

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (jsonString != null && jsonString.length() > 0)
            return jsonString.toString();
        else {
            return null;
        }
    }

    public void writeCache(String cacheName, String jsonData) {
        try {
            // MODE_PRIVATE replaces any earlier file with the same name, so only the latest result
            // is kept per name.
            FileOutputStream fos = mContext.openFileOutput(cacheName,
                    Context.MODE_PRIVATE);
            fos.write(jsonData.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" instead of null for a missing key, a null object or a failed read.
     */
    public String getStringFromJson(String objectName, JSONObject json) {
        String object = "";
        if (json != null && json.has(objectName)) {
            try {
                object = json.getString(objectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (object == null)
            object = "";

        return object;
    }

    public boolean getBooleanFromJson(String objectName, JSONObject json,
                                      boolean defaultValue) {
        boolean object = defaultValue;
        // Any failure leaves the caller's default in place.
        if (json != null && json.has(objectName)) {
            try {
                object = json.getBoolean(objectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public int getIntFromJson(String objectName, JSONObject json,
                              int defaultValue) {
        int object = defaultValue;
        if (json != null && json.has(objectName)) {
            try {
                // org.json coerces here, so "42" gives 42 and 3.9 gives 3; non-numeric values keep
                // the default.
                object = json.getInt(objectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public float getFloatFromJson(String objectName, JSONObject json,
                                  float defaultValue) {
        float object = defaultValue;
        if (json != null && json.has(objectName)) {
            try {
                // The value is read as a double and then narrowed, so precision beyond float is
                // dropped.
                object = (float) json.getDouble(objectName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    public Calendar getDateFromJson(String objectName, JSONObject json,
                                    String format) {
        // Starts at the current time, which is returned unchanged when the key is missing or the
        // text does not match the format.
        Calendar date = Calendar.getInstance();
        if (json != null && json.has(objectName)) {
            try {
                String timestamp = json.getString(objectName);
                // SimpleDateFormat parses in the default locale and time zone.
                DateFormat df = new SimpleDateFormat(format);
                date.setTime(df.parse(timestamp));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }


    public abstract void onStartRequest();

    /**
     * The base URL without params; callUrl appends the query string for GET.
     */
    public abstract String createUrl();

    /**
     * Called with cached text and with network data, which may be null; the success flag it sets
     * decides whether the cached data is published and which final callback runs.
     */
    public abstract void parseResult(String responseData, EIBaseApiResponse response);

    public abstract void onRequestSuccess(EIBaseApiResponse response);

    public abstract void onRequestFailed(EIBaseApiResponse response);

    public abstract String getRequestIdentifier();

}
