/*
 * Drives four KROAAAApi calls against the server started by TestHost.startStandIn: listing videos,
 * fetching a stream, and marking a video and a tip. The listener methods record each request id
 * and the parsed values handed on with it, in the order the requests finish. The test then checks
 * the ids with their query strings, the parsed model objects, and the server's own record of the
 * tip mark.
 */
package nl.selvador.kro.aaa.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.TestHost;
import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;
import nl.selvador.kro.aaa.library.models.MarkItem;
import nl.selvador.kro.aaa.library.models.VideoItem;
import nl.selvador.kro.aaa.library.models.VideoStreamItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library calls that the app does not make itself yet, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KROAAAApiTest implements EIBaseApiRequestListener {

    /**
     * Both lists grow together in onApiRequestFinishedSuccessful, so entry n of values belongs to
     * the n-th success.
     */
    private final List<String> finished = new ArrayList<String>();
    private final List<Object[]> values = new ArrayList<Object[]>();

    @Test
    public void listsVideosGetsAStreamAndMarksAVideoAndATip() throws Exception {
        TestHost.newProcess();
        TestHost.startStandIn();
        KROAAAApi api = KROAAAApi.getInstance(RuntimeEnvironment.getApplication(), "application/detective");
        api.addListener(this);

        api.getVideosList();
        // The first argument is empty, and the expected request id shows that the stream is asked
        // for by id 102 alone.
        api.getVideoStream("", "102");
        api.markVideo("device-1", "101");
        api.markTip("device-1", "201");
        // Waits until all four have finished, successfully or not, because both finishing
        // callbacks add to finished.
        TestHost.idleUntil(() -> finished.size() == 4);
        // Removing the listener stops later calls on the instance returned by getInstance from
        // reaching this object.
        api.removeListener(this);

        // Comparing the whole list fixes both the order of completion and each request id,
        // including the list call's paging query.
        assertEquals("[ok videos?limit=2000&page=1, ok videos/stream/102, ok mark/video/101, ok mark/tip/201]", finished.toString());
        // The list call hands on five parameters, and the first is a VideoItem.
        assertEquals(5, values.get(0).length);
        assertEquals("De verdwenen schilderijen", ((VideoItem) values.get(0)[0]).getTitle());
        assertEquals("http://localhost:18080/streams/102.mp4", ((VideoStreamItem) values.get(1)[0]).getStreamUrl());
        assertEquals("101", ((MarkItem) values.get(2)[0]).getMarkedId());
        // The tip mark is checked on the server side, since its listener values are not inspected;
        // the recorded JSON must hold id, type and device token in that order.
        JSONArray marks = TestHost.standInStatus().getJSONArray("marks");
        assertTrue(marks.toString(), marks.toString().contains("\"id\":\"201\",\"type\":\"tip\",\"device_token\":\"device-1\""));
    }

    @Override
    public void onApiRequestStart(String requestId) {
    }

    @Override
    public void onApiRequestProgress(String requestId, Object... parameters) {
    }

    @Override
    public void onApiRequestFinishedSuccessful(String requestId, EIBaseApiResponse response, EIBaseApiRequest request, Object... parameters) {
        finished.add("ok " + requestId);
        values.add(parameters);
    }

    @Override
    public void onApiRequestFinishedFailure(String requestId, EIBaseApiResponse response, EIBaseApiRequest request) {
        finished.add("failed " + requestId + " " + response.getResponseCode());
    }
}
