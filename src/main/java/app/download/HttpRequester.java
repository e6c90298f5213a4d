/*
 * Sends HTTP calls through one shared OkHttp client with 15-second connect and read timeouts,
 * created on the first getInstance call. request and post both parse the URL first and then hand
 * the built request to enqueue. enqueue runs the request asynchronously, reads the whole body as
 * text on OkHttp's thread and then posts the result through the main-looper handler.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends GET requests with the parameters as query string, or POSTs a given body. Callbacks run
 * on the main thread; a failed connection reports status -1.
 */
public class HttpRequester {

    public interface Callback {
        void onSuccess(int statusCode, String result);

        void onFailure(int statusCode, String errorMessage);
    }

    private static HttpRequester instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that two threads making the first call cannot each create an instance and
     * end up holding different clients.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    public void request(String url, Map<String, String> params, Callback callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            // A URL that HttpUrl cannot parse, such as one without an http or https scheme, fails
            // with status -1 and the text "bad url: " plus the URL, and no request is made.
            mainHandler.post(() -> callback.onFailure(-1, "bad url: " + url));
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    /** Sends a POST with the given body (e.g. a multipart form); the same callbacks as request. */
    public void post(String url, RequestBody body, Callback callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            mainHandler.post(() -> callback.onFailure(-1, "bad url: " + url));
            return;
        }
        enqueue(new Request.Builder().url(parsed).post(body).build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        client.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mainHandler.post(() -> callback.onFailure(-1, e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The status is read before the body so a non-2xx answer can still report
                        // it. A 404 with body "missing" gives onFailure(404, "missing"), while a
                        // body that fails to read gives -1 and the exception text.
                        int code = response.code();
                        try (ResponseBody body = response.body()) {
                            String text = body == null ? null : body.string();
                            if (response.isSuccessful()) {
                                mainHandler.post(() -> callback.onSuccess(code, text));
                            } else {
                                mainHandler.post(() -> callback.onFailure(code, text));
                            }
                        } catch (IOException e) {
                            mainHandler.post(() -> callback.onFailure(-1, e.getMessage()));
                        }
                    }
                });
    }
}
