/*
 * Drives CustomRequest against a local HTTP server that answers each path with a fixed status and
 * body, and records which listener callbacks fire and in what order. Requests go through a real
 * Volley queue whose answers arrive on the main looper, so the helper pumps that looper until the
 * finally callback shows up. A second test feeds odd JSON to the static readers and expects an
 * empty or zero fallback instead of an exception.
 */
package app.masterpos.parking.helper.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomRequestTest {
    private HttpServer server;
    private String base;
    private RequestQueue queue;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read back after start to
        // build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/ok", 200, "{\"status\":\"hecho\"}");
        reply("/ok-error", 200, "{\"error\":\"placa repetida\"}");
        reply("/refused", 422, "{\"message\":\"no\"}");
        reply("/html", 404, "<html>not found</html>");
        reply("/crash", 500, "{\"message\":\"x\"}");
        reply("/list", 200, "[{\"id\":1}]");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Registers a handler that answers the path with the given status and UTF-8 body, sending the
     * exact byte length as the content length.
     */
    private void reply(String path, int code, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Sends the request and returns the listener calls in order. */
    private List<String> calls(String url, boolean array) throws Exception {
        List<String> calls = new ArrayList<>();
        CustomRequest request = new CustomRequest(Request.Method.POST, url, new JSONObject(), new CustomRequest.Listener() {
            public void success(String status, JSONObject data) {
                calls.add("success " + status + " " + data);
            }

            public void error(JSONObject jsonError) {
                calls.add("error " + jsonError);
            }

            public void serverError() {
                calls.add("serverError");
            }

            public void finallyRequest() {
                calls.add("finally");
            }
        });
        // The array flag picks httpRequestArray, used here for the endpoint whose body is a
        // top-level JSON array.
        if (array) queue.add(request.httpRequestArray());
        else queue.add(request.httpRequest());
        // Volley hands results to the main thread, so the looper is idled between short sleeps;
        // 200 rounds of 25 ms give each call about five seconds before the list is returned as it
        // stands.
        for (int i = 0; i < 200 && !calls.contains("finally"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return calls;
    }

    @Test
    public void routesEachOutcomeToOneCallbackThenFinally() throws Exception {
        // A 200 body with a status field reaches success; a 200 body with an error field, or a 422
        // JSON body, reaches error; an HTML 404 or a 500 reaches serverError; finally comes last
        // in each case.
        assertEquals(List.of("success hecho {\"status\":\"hecho\"}", "finally"), calls(base + "/ok", false));
        assertEquals(List.of("error {\"error\":\"placa repetida\"}", "finally"), calls(base + "/ok-error", false));
        assertEquals(List.of("error {\"message\":\"no\"}", "finally"), calls(base + "/refused", false));
        assertEquals(List.of("serverError", "finally"), calls(base + "/html", false));
        assertEquals(List.of("serverError", "finally"), calls(base + "/crash", false));
        // An array body is wrapped under a data key and handed to success with an empty status.
        assertEquals(List.of("success  {\"data\":[{\"id\":1}]}", "finally"), calls(base + "/list", true));
        assertEquals(List.of("error {\"message\":\"no\"}", "finally"), calls(base + "/refused", true));

        int closedPort;
        // Binding a socket to port 0 and closing it leaves a port nothing listens on, so the
        // connection is refused and must end in serverError.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(List.of("serverError", "finally"), calls("http://127.0.0.1:" + closedPort + "/ok", false));
    }

    @Test
    public void readersFallBackInsteadOfThrowing() throws Exception {
        JSONObject object = new JSONObject("{\"name\":\"Ana\",\"count\":\"7\",\"bad\":\"x\",\"none\":null,"
                + "\"inner\":{\"a\":1},\"list\":[{\"b\":2},3]}");
        assertEquals("Ana", CustomRequest.getValue(object, "name"));
        assertEquals("", CustomRequest.getValue(object, "none"));
        assertEquals(7, CustomRequest.getInt(object, "count"));
        assertEquals(0, CustomRequest.getInt(object, "bad"));
        assertEquals(1, CustomRequest.getObject(object, "inner").getInt("a"));
        // Reading an object from a key that holds a string, or from an array slot that holds a
        // number, gives an empty object; reading an object as an array gives an empty array.
        assertEquals(0, CustomRequest.getObject(object, "name").length());
        JSONArray list = CustomRequest.getArray(object, "list");
        assertEquals(2, CustomRequest.getObject(list, 0).getInt("b"));
        assertEquals(0, CustomRequest.getObject(list, 1).length());
        assertEquals(0, CustomRequest.getArray(object, "inner").length());
        // Text that is not JSON, or JSON of the wrong top-level type, parses to an empty result.
        assertEquals(0, CustomRequest.parseObject("not json").length());
        assertEquals(0, CustomRequest.parseArray("{}").length());
    }
}
