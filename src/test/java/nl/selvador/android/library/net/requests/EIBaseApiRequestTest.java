/*
 * Runs the shared request classes against an in-process HttpServer on a free localhost port,
 * started before each test and stopped after it. The handler records each request's method and
 * body in received, then answers by path: a JSON-RPC error object, a JSON-RPC result, a 6.5-second
 * stall, or "answer n", where n is the number of requests received so far. Direct callUrl calls
 * test body encoding, the PUT method and a stalled server. The caching test goes through
 * EIBaseApi's task queue instead, with this class as listener collecting each delivered result in
 * finished.
 */
package nl.selvador.android.library.net.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.selvador.TestHost;
import nl.selvador.android.library.net.EIBaseApi;
import nl.selvador.android.library.net.EIBaseApiRequestListener;
import nl.selvador.android.library.net.EIBaseApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared request classes against a small local server that records what arrives: JSON-RPC
 * bodies and errors, methods other than GET and POST, and cached results.
 */
@RunWith(RobolectricTestRunner.class)
public class EIBaseApiRequestTest implements EIBaseApiRequestListener {

    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's thread adds to it while the test thread reads it.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled only by the two finishing listener callbacks below.
     */
    private final List<String> finished = new ArrayList<String>();
    /**
     * A single api shared by both inner request classes, which pass it to their super
     * constructors.
     */
    private final EIBaseApi api = new EIBaseApi(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read before answering, so the recorded text holds exactly what
                // the client sent.
                in.transferTo(body);
            }
            received.add(exchange.getRequestMethod() + " " + body.toString("UTF-8"));
            String path = exchange.getRequestURI().getPath();
            // The stalled path sleeps 6.5 seconds before answering; if the sleep is interrupted,
            // the handler returns without any reply.
            if (path.equals("/stalled")) {
                try {
                    Thread.sleep(6500);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // For plain paths the answer holds received.size(), which tells the caching test which
            // call a result came from: "answer 1" after the first request and "answer 2" after the
            // second.
            String answer = path.equals("/rpc-error")
                    ? "{\"jsonrpc\":\"2.0\",\"id\":1,\"error\":{\"code\":-32601,\"message\":\"Method not found\"}}"
                    : path.equals("/rpc") ? "{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"ok\"}" : "answer " + received.size();
            byte[] bytes = answer.getBytes("UTF-8");
            // The length is the byte count, not the character count, so non-ASCII text is framed
            // correctly.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void jsonRpcSendsItsParamsAsUtf8AndAnErrorObjectFailsTheCall() {
        EIBaseApiJSONRpcRequest request = new RpcRequest();
        request.getParams().put("name", "Zoë");

        // The server answers 200 here, so the failure must come from the error object in the
        // JSON-RPC body.
        EIBaseApiResponse error = request.callUrl(base + "/rpc-error", false, false);
        assertFalse(error.isResponseSuccess());
        // The recorded body must keep the accented character intact, which only happens if the
        // client sent UTF-8, since the handler decodes as UTF-8.
        assertTrue(received.get(0), received.get(0).contains("\"params\":{\"name\":\"Zoë\"}"));
        assertTrue(request.callUrl(base + "/rpc", false, false).isResponseSuccess());
    }

    @Test
    public void putSendsItsMethodAndParameters() {
        Request request = new Request(base + "/items");
        request.setHttpMethod(EIBaseApiRequest.HTTPMETHOD_PUT);
        request.getParams().put("title", "De Detectives");

        request.callUrl(request.createUrl(), false, false);
        // The recorded form is method, a space, then the body: the parameter arrives form-encoded
        // with a leading ampersand and its space turned into a plus sign.
        assertEquals("[PUT &title=De+Detectives]", received.toString());
    }

    @Test
    public void aServerThatStopsAnsweringEndsTheRequest() {
        // The request is sent directly through callUrl, not the queue, and must end with null data
        // before the server's 6.5-second answer arrives.
        Request request = new Request(base + "/stalled");
        assertEquals(null, request.callUrl(request.createUrl(), false, false).getResponseData());
    }

    @Test
    public void aCachedResultIsHandedOnBeforeTheNextCallAnswers() {
        // Both tasks use caching and the same identifier, so the second push must first hand on
        // the stored "answer 1" and then the fresh "answer 2": three results from two requests.
        api.addListener(this);
        api.pushTask(new Request(base + "/videos"));
        TestHost.idleUntil(() -> finished.size() == 1);
        api.pushTask(new Request(base + "/videos"));
        TestHost.idleUntil(() -> finished.size() == 3);
        // Trace: the first request is number 1 and gives "answer 1"; the second push delivers the
        // cached "answer 1", then request number 2 gives "answer 2".
        assertEquals("[answer 1, answer 1, answer 2]", finished.toString());
    }

    @Override
    public void onApiRequestStart(String requestId) {
    }

    @Override
    public void onApiRequestProgress(String requestId, Object... parameters) {
    }

    @Override
    public void onApiRequestFinishedSuccessful(String requestId, EIBaseApiResponse response, EIBaseApiRequest request, Object... parameters) {
        // Only the response text is recorded, because both tasks share one request id.
        finished.add(response.getResponseData());
    }

    @Override
    public void onApiRequestFinishedFailure(String requestId, EIBaseApiResponse response, EIBaseApiRequest request) {
        // Failures are recorded with their code, so an unexpected failure shows up in the final
        // comparison.
        finished.add("failed " + response.getResponseCode());
    }

    /** A cached request whose result is its answer's text. */
    private class Request extends EIBaseApiRequest {
        private final String url;

        /**
         * Caching is switched on in the constructor, so every instance uses it, including both
         * pushes in the caching test.
         */
        Request(String url) {
            super(api, RuntimeEnvironment.getApplication());
            this.url = url;
            setEnableCaching(true);
        }

        @Override
        public void onStartRequest() {
        }

        @Override
        public String createUrl() {
            return url;
        }

        @Override
        public void parseResult(String responseData, EIBaseApiResponse response) {
            // The raw text becomes the data, and success depends only on the text not being null,
            // so a missing answer counts as a failure.
            response.setResponseData(responseData);
            response.setResponseSuccess(responseData != null);
        }

        @Override
        public void onRequestSuccess(EIBaseApiResponse response) {
            // Results go through the api, which hands them to every registered listener, here the
            // test itself.
            getApi().onApiRequestFinishedSuccessful(getRequestIdentifier(), response, this);
        }

        @Override
        public void onRequestFailed(EIBaseApiResponse response) {
            getApi().onApiRequestFinishedFailure(getRequestIdentifier(), response, this);
        }

        @Override
        public String getRequestIdentifier() {
            // A fixed identifier that is the same for every instance.
            return "videos";
        }
    }

    /**
     * A JSON-RPC request whose parse and result callbacks do nothing, so the test judges it only
     * by the response that callUrl returns.
     */
    private class RpcRequest extends EIBaseApiJSONRpcRequest {
        RpcRequest() {
            super(api, RuntimeEnvironment.getApplication(), 1);
        }

        @Override
        public String getRequestIdentifier() {
            return "detectives.find";
        }

        @Override
        public void onStartRequest() {
        }

        @Override
        public String createUrl() {
            return base + "/rpc";
        }

        @Override
        public void parseResult(String responseData, EIBaseApiResponse response) {
        }

        @Override
        public void onRequestSuccess(EIBaseApiResponse response) {
        }

        @Override
        public void onRequestFailed(EIBaseApiResponse response) {
        }
    }
}
