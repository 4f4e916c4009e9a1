/*
 * Wraps Volley JSON requests. Callers build an instance from a method, URL, optional JSON body and
 * Listener, then call httpRequest or httpRequestArray to get a configured request that they must
 * add to a queue, such as the one from queue(). A reply without an "error" value goes to success
 * along with its "status", and one with it goes to error. HTTP failures whose body is parsable and
 * not from a 500 go to error, and every other failure goes to serverError. finallyRequest follows
 * each outcome. The static getters read JSON fields and fall back to empty or zero values instead
 * of throwing.
 */
package app.masterpos.parking.helper.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest {
    private int method;
    private Listener listener;
    private String URL;
    private JSONObject object;
    private Map<String, String> headers;
    private static RequestQueue queue;

    /**
     * The object becomes the request body in httpRequest, and null sends no body.
     */
    public CustomRequest(int method, String URL, JSONObject object, Listener listener) {
        this.URL = URL;
        this.method = method;
        this.object = object;
        this.listener = listener;
        this.headers = new HashMap<>();
    }

    public CustomRequest(String URL, Listener listener) {
        this.listener = listener;
        this.URL = URL;
        this.method = Request.Method.GET;
        this.object = null;
        this.headers = new HashMap<>();
    }

    /**
     * The app's one request queue, so its dispatcher threads are started once rather than per
     * request.
     */
    public static RequestQueue queue(Context context) {
        if (queue == null) {
            // The application context is used so the long-lived queue doesn't keep a short-lived
            // Activity context reachable.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public JsonObjectRequest httpRequest() {

        System.out.println(URL);
        System.out.println(object);

        JsonObjectRequest objectRequest = new JsonObjectRequest(method, URL, object,
                response -> {
                    System.out.println(response.toString());
                    // An error field that is absent, null or empty all make getValue return "", so
                    // each counts as success. For example {"status":"ok"} leads to success("ok",
                    // response).
                    if (getValue(response, "error").isEmpty()) {
                        listener.success(getValue(response, "status"), response);
                    } else {
                        listener.error(response);
                    }
                    // This runs after either branch, once per response.
                    listener.finallyRequest();
                },
                error -> {
                    // A networkResponse with data means the server answered with an HTTP error
                    // status. Timeouts and connection failures have no networkResponse and take
                    // the else branch.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        int code = error.networkResponse.statusCode;
                        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        try {
                            // A 500 skips parsing. Any other code with a non-JSON body lands in
                            // the catch and also becomes serverError, so a 422 with a JSON body
                            // goes to error while an HTML 404 page goes to serverError.
                            if (code != 500) {
                                JSONObject r = new JSONObject(body);
                                System.out.println(r.toString());
                                listener.error(r);
                            } else {
                                listener.serverError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.serverError();
                        }
                        listener.finallyRequest();
                    } else {
                        error.printStackTrace();
                        listener.serverError();
                        listener.finallyRequest();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // With a 6000 ms timeout, zero retries and a backoff of 1.0, each request is attempted
        // once and fails after about six seconds without an answer.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        return objectRequest;
    }

    public JsonArrayRequest httpRequestArray() {

        System.out.println(URL);
        System.out.println(object);

        // The body argument is null, so the object field is never sent for array requests, even
        // with POST.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(method, URL, null,
                response -> {
                    System.out.println(response.toString());
                    // The array is wrapped as {"data": [...]}, and this wrapper has no "status".
                    // So success always receives an empty status, and a 2xx reply never reaches
                    // error.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("data", response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.success(getValue(object, "status"), object);
                    listener.finallyRequest();
                },
                error -> {
                    // Failures are handled the same way as in httpRequest: parsable non-500 bodies
                    // go to error and everything else goes to serverError.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        int code = error.networkResponse.statusCode;
                        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        try {
                            if (code != 500) {
                                JSONObject r = new JSONObject(body);
                                System.out.println(r.toString());
                                listener.error(r);
                            } else {
                                listener.serverError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.serverError();
                        }
                        listener.finallyRequest();
                    } else {
                        error.printStackTrace();
                        listener.serverError();
                        listener.finallyRequest();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0f));
        return arrayRequest;
    }

    public static String getValue(JSONObject object, String key) {
        try {
            // This returns "" for a missing key, a JSON null or an unreadable value. Numbers and
            // booleans come back in their string form.
            return !object.isNull(key) ? object.getString(key) : "";
        } catch (JSONException e) {
            return "";
        }
    }

    public static int getInt(JSONObject object, String key) {
        try {
            // Zero is also the default, so a stored 0 and a missing field look the same. Numeric
            // strings such as "7" are converted.
            return !object.isNull(key) ? object.getInt(key) : 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    public static JSONObject getObject(JSONObject object, String key) {
        try {
            // A key that holds a non-object value falls into the catch and yields an empty object.
            return !object.isNull(key) ? object.getJSONObject(key) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONObject parseObject(String s) {
        try {
            // Malformed text yields an empty object instead of an exception.
            return new JSONObject(s);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray parseArray(String s) {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static JSONObject getObject(JSONArray array, int pos) {
        try {
            // An index out of range or a non-object element returns an empty object.
            return array.getJSONObject(pos);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONArray getArray(JSONObject object, String key) {
        try {
            return !object.isNull(key) ? object.getJSONArray(key) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * For each response exactly one of success, error or serverError runs, and finallyRequest is
     * called after it.
     */
    public interface Listener {
        void success(String status, JSONObject data);

        void error(JSONObject jsonError);

        void serverError();

        void finallyRequest();
    }
}
