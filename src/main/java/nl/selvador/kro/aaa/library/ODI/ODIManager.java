/*
 * Resolves a video id to a playable stream URL in two chained network steps: a signed POST that
 * returns an intermediate URL, then a GET on that URL that returns the stream info. A single
 * shared instance holds the configuration and the last resolved URL. The caller's Runnable fires
 * once when the chain ends, on success or failure, and getVideoUrl is read after that.
 */
package nl.selvador.kro.aaa.library.ODI;

import nl.selvador.kro.aaa.library.ODI.model.ODIConfiguration;
import nl.selvador.kro.aaa.library.ODI.model.ODIUrlInfo;
import nl.selvador.kro.aaa.library.ODI.request.ODIUrlRequest;
import nl.selvador.kro.aaa.library.ODI.request.ODIVideoInfoRequest;

public class ODIManager {

    private static ODIManager mInstance = null;

    public static ODIManager getInstance() {

        if (mInstance == null) {
            mInstance = new ODIManager();
        }
        return mInstance;
    }

    /**
     * Empty placeholder until setConfiguration is called; the POST target and its signature both
     * come from this object.
     */
    private ODIConfiguration mConfiguration = new ODIConfiguration("", "", "");
    /**
     * Null until the first chain completes; set to an empty string when either step fails.
     */
    private String mVideoUrl;

    public void setConfiguration(ODIConfiguration configuration) {
        mConfiguration = configuration;
    }

    public String getVideoUrl(){
        return mVideoUrl;
    }

    public void prepareVideoStream(String videoId, final Runnable runnable) {
        final ODIUrlRequest request = new ODIUrlRequest(mConfiguration, videoId);
        request.start(new Runnable() {
            @Override
            public void run() {
                if (request.isSuccess()) {
                    loadVideoUrl(request.getUrlInfo(), runnable);
                } else {
                    mVideoUrl = "";
                    runnable.run();
                }
            }
        });
    }

    public void loadVideoUrl(ODIUrlInfo urlInfo, final Runnable runnable) {
        final ODIVideoInfoRequest videoInfoRequest = new ODIVideoInfoRequest(urlInfo);
        videoInfoRequest.start(new Runnable() {
            @Override
            public void run() {
                if (videoInfoRequest.isSuccess()) {
                    mVideoUrl = videoInfoRequest.getVideoInfo().getUrl();
                } else {
                    mVideoUrl = "";
                }
                runnable.run();
            }
        });
    }

}
