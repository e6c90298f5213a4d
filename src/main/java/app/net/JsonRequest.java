package app.net;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.download.HttpRequester;
import app.sdk.AdSdk;

/**
 * Base of the feedback server calls. A call goes to the server set in AdSdk, at the given path
 * followed by the product id (e.g. {server}/v1.0/feedback/history/ae_oversea), with the device id
 * added to the parameters. The reply is the {status, data, msg} envelope: status 0 hands data to
 * onSuccess, anything else (or a failed call) hands msg to onFailure. Both run on the main thread
 * with the id the call got in requestId.
 */
public abstract class JsonRequest {
    private static int lastRequestId;

    /** The id of the last call made through this object. */
    protected int requestId;

    public abstract void onSuccess(int id, String data);

    public abstract void onFailure(int id, String msg);

    /** Sends params (may be null) as a GET query to path. */
    public void request(String path, TreeMap<String, String> params) {
        final int id = nextId();
        HttpRequester.getInstance().request(buildUrl(path), withCommonParams(params), callback(id));
    }

    protected int nextId() {
        requestId = ++lastRequestId;
        return requestId;
    }

    protected String buildUrl(String path) {
        AdSdk sdk = AdSdk.getInstance();
        return sdk.getServerUrl() + path + sdk.getProduct();
    }

    protected TreeMap<String, String> withCommonParams(TreeMap<String, String> params) {
        TreeMap<String, String> all = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty one.
                all.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        all.put("device_id", String.valueOf(AdSdk.getInstance().getDeviceId()));
        return all;
    }

    protected HttpRequester.Callback callback(final int id) {
        return new HttpRequester.Callback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                onResponse(id, result);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                JsonRequest.this.onFailure(id, errorMessage);
            }
        };
    }

    private void onResponse(int id, String body) {
        String data;
        try {
            JSONObject envelope = new JSONObject(body);
            if (envelope.getInt("status") != 0) {
                onFailure(id, envelope.optString("msg"));
                return;
            }
            data = envelope.getString("data");
        } catch (Exception e) {
            onFailure(id, e.getMessage());
            return;
        }
        onSuccess(id, data);
    }
}
