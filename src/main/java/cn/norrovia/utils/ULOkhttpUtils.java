/*
 * Sends HTTP requests through one shared OkHttpClient. The form POST turns a parameter map into a
 * FormBody and hands it to the body POST. The body POST adds headers when given and enqueues the
 * call.
 */
package cn.norrovia.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Asynchronous requests; each answers through its callback on an OkHttp thread. */
public class ULOkhttpUtils {
    /**
     * A single client for all calls lets OkHttp reuse its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** A form POST of params. */
    public static void doPost(String url, Map<String, String> headers, Map<String, String> params,
                              Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        doPost(url, headers, form.build(), callback);
    }

    public static void doPost(String url, Map<String, String> headers, RequestBody body,
                              Callback callback) {
        Request.Builder request = new Request.Builder().url(url).post(body);
        // A null header map sends only OkHttp's default headers; the form POST passes its map
        // through unchanged.
        if (headers != null) {
            request.headers(Headers.of(headers));
        }
        client.newCall(request.build()).enqueue(callback);
    }

    public static void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
