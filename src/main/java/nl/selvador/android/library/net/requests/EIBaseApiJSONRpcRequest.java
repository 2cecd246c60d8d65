/*
 * Sends a single JSON-RPC call over HTTP and turns the reply into an EIBaseApiResponse. The
 * inherited AsyncTask flow in EIBaseApiRequest calls the overriding callUrl. That method posts a
 * body built by createPostBody from the request identifier, the numeric id and this class's own
 * params map. parseJsonResponse then replaces the stored data with the "result" member, or records
 * the "error" code and message. Subclasses supply the method name through getRequestIdentifier,
 * and their parseResult receives the extracted result string.
 */
package nl.selvador.android.library.net.requests;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.utils.JSONTools;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class EIBaseApiJSONRpcRequest extends EIBaseApiRequest {
    /**
     * Sent as the "id" member of every posted body; newInstance does not copy it, so a target
     * request keeps the id given to its own constructor.
     */
    private int id;
    /**
     * Holds the JSON-RPC params, separate from the base class's string map; getParams overrides
     * the base getter, so getCacheName also hashes these entries.
     */
    private HashMap<String, Object> mParams;
    private static String JSON_VERSION = "2.0";

    /**
     * Forces POST because callUrl writes the JSON body only for POST.
     */
    protected EIBaseApiJSONRpcRequest(EIBaseApi api, Context context, int id) {
        super(api, context);
        this.id = id;
        setHttpMethod(HTTPMETHOD_POST);
        mParams = new HashMap<String, Object>();
    }

    /**
     * Merges with putAll, so entries already in the target survive unless the same key is copied
     * over them.
     */
    public EIBaseApiJSONRpcRequest newInstance(EIBaseApiJSONRpcRequest request) {
        request.setApi(getApi());
        request.setContext(getContext());
        request.setHttpMethod(getHttpMethod());
        request.getParams().putAll(getParams());
        request.getHeaders().putAll(getHeaders());
        return request;
    }

    public HashMap<String, Object> getParams() {
        return mParams;
    }

    /**
     * Replaces the base callUrl: no query string is built and the method is not set on the
     * connection, so only the JSON body carries the params.
     */
    public EIBaseApiResponse callUrl(String url, boolean writeCookies, boolean readCookies) {
        System.setProperty("http.keepAlive", "false");
        EIBaseApiResponse response = new EIBaseApiResponse();

        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(5000);
            // A server that stops answering ends the request, so later queued tasks still run.
            con.setReadTimeout(5000);

            for (String header : getHeaders().keySet()) {
                con.addRequestProperty(header, getHeaders().get(header));
            }

            if (writeCookies && getApi().getCookieManager() != null)
                getApi().getCookieManager().writeCookies(con);

            // If setHttpMethod changed the method away from POST, no body is written and the
            // params are never sent.
            if (getHttpMethod().compareTo(HTTPMETHOD_POST) == 0) {
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                //Send request
                DataOutputStream wr = new DataOutputStream(
                        con.getOutputStream());
                // Encoded explicitly as UTF-8, so non-ASCII param values reach the server intact
                // whatever the platform charset is.
                wr.write(createPostBody(JSON_VERSION, getRequestIdentifier(), id, mParams).getBytes("UTF-8"));
                wr.flush();
                wr.close();
            }

            String responseData = readResult(con.getInputStream());
            // Set before parsing, so a JSON-RPC error or unparsable JSON recorded there stands.
            response.setResponseSuccess(true);

            // The response code and URL are recorded only when a body was read; readResult returns
            // null only for a null stream.
            if (responseData != null) {
                response.setResponseData(responseData);
                response.setResponseCode(con.getResponseCode());
                response.setUrl(con.getURL());

                // After a successful parse the stored data is the "result" string, not the raw
                // body; in the error branch the raw body stays.
                parseJsonResponse(responseData, response);
            }

            response.setHeaders(con.getHeaderFields());

            if (readCookies && getApi().getCookieManager() != null) {
                getApi().getCookieManager().readCookies(con);
                response.setCookies(getApi().getCookieManager().getCookies());
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setResponseSuccess(false);
        }

        return response;
    }

    /**
     * For method "getUser", id 7 and version "2.0", the object starts
     * {"jsonrpc":"2.0","method":"getUser","id":7, and JSONTools then writes the map under
     * "params".
     */
    public static String createPostBody(String jsonVersion, String methodname, int requestId, HashMap<String, Object> keyValArray) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("jsonrpc");
            jsonStringer.value(jsonVersion);
            jsonStringer.key("method");
            jsonStringer.value(methodname);
            jsonStringer.key("id");
            jsonStringer.value(requestId);

            JSONTools.parseHashMapToJson(jsonStringer, "params", keyValArray);
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStringer.toString();
    }

    private void parseJsonResponse(String responseData, EIBaseApiResponse response) {
        try {
            JSONObject json = new JSONObject(responseData);
            // A missing or non-numeric "id" gives -1.
            response.setResponseId(getIntFromJson("id", json, -1));

            // An explicit "error": null counts as success, like an absent member.
            if (!json.has("error") || json.isNull("error")) {
                response.setResponseData(getStringFromJson("result", json));
                response.setResponseSuccess(true);
            } else {
                JSONObject error = json.getJSONObject("error");
                response.setErrorCode(getIntFromJson("code", error, -1));
                response.setErrorMessage(getStringFromJson("message", error));
                response.setResponseSuccess(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response.setResponseSuccess(false);
        }
    }

    /**
     * Used both as the JSON-RPC method name and as the key for API callbacks and cache names.
     */
    public abstract String getRequestIdentifier();

    public abstract void onStartRequest();

}
