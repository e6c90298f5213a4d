package app.net;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import app.download.HttpRequester;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A feedback server call that POSTs a multipart form: the parameters as text parts and each file
 * list as file parts under its name. URL, common parameters and reply handling as in JsonRequest.
 */
public abstract class MultipartRequest extends JsonRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** files may be null (no file parts). */
    public void upload(String path, TreeMap<String, String> params, TreeMap<String, ArrayList<File>> files) {
        final int id = nextId();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : withCommonParams(params).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        if (files != null) {
            for (Map.Entry<String, ArrayList<File>> e : files.entrySet()) {
                for (File file : e.getValue()) {
                    body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(file, OCTET_STREAM));
                }
            }
        }
        HttpRequester.getInstance().post(buildUrl(path), body.build(), callback(id));
    }
}
