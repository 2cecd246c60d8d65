package nl.selvador.kro.aaa.library.net.requests;

import android.content.Context;

import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.aaa.library.R;

/**
 * Base API Request
 */
public abstract class KROAAABaseApiRequest extends EIBaseApiRequest {


    private String mApiSuffix = "";


    /**
     * Every request starts as GET. Subclasses that post change the method after this constructor
     * runs.
     */
    public KROAAABaseApiRequest(EIBaseApi api, Context context, String apiSuffix) {
        super(api, context);

        mApiSuffix = apiSuffix;
        setHttpMethod(HTTPMETHOD_GET);
    }


    /**
     * Create url based on API impl. Apps can extend this class
     * if a different API must be used.
     *
     * @return String with the url to which the request will be sent
     */
    @Override
    public String createUrl() {

        String url = "";

        String apiUrl = getContext().getString(R.string.api_url);
        String apiVersion = getContext().getString(R.string.api_version);
        String methodName = getMethodName();

        // For example, method "mark/tip/7" gives api_url/api_version/apiSuffix/mark/tip/7, with
        // the resource values filled in. An empty suffix leaves two adjacent slashes.
        final StringBuilder sb = new StringBuilder();
        sb.append(apiUrl);
        sb.append("/");
        sb.append(apiVersion);
        sb.append("/");
        sb.append(mApiSuffix);
        sb.append("/");
        sb.append(methodName);
        url = sb.toString();

        return url;
    }


    /**
     * Appended last, so it may carry extra path segments or a query string.
     */
    public abstract String getMethodName();
}
