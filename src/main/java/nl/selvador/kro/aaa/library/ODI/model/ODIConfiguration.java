/*
 * Holds the app secret, application name and base URL that the URL request signs and posts to.
 * Device type is fixed to "and" with no setter, and all four values feed the signature.
 */
package nl.selvador.kro.aaa.library.ODI.model;

public class ODIConfiguration {

    private String mAppSecret = "";
    private String mApplicationName = "";
    private String mBaseUrl = "";
    private String mDeviceType = "and";

    public ODIConfiguration(String appSecret, String applicationName, String baseUrl) {
        mAppSecret = appSecret;
        mApplicationName = applicationName;
        mBaseUrl = baseUrl;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

}
