/*
 * Downloads a URL into a part file with OkHttp, resuming from the part file's current length
 * through a Range header, then moves or renames the finished file and reports it. download records
 * the listener and the Call per URL and enqueues the call. The OkHttp callback streams the body to
 * disk and raises start, progress, failure and completion events through EventBus. onMessage hands
 * each event to the URL's listener, and on failure or completion removes the URL from both maps so
 * it can be downloaded again. cancel removes and cancels the call but leaves the listener
 * registered.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ResponseBody;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Events are routed through EventBus back to onMessage with codes 0 start, 1 failure, 2
 * complete and 3 progress. Both maps are keyed by URL, with one call and one listener per URL.
 */
public class FileDownloader implements EventBus.Callback {

    private final OkHttpClient client;
    /**
     * A recorded call per URL is what makes download skip a second request for that URL.
     */
    private final HashMap<String,Call> calls;
    /**
     * A later download call for the same URL replaces the stored listener, even while the first
     * download is still running.
     */
    private final HashMap<String,DownloadListener> listeners;

    public static FileDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private final static FileDownloader INSTANCE = new FileDownloader();
    }

    private FileDownloader() {
        // Read and write timeouts are 6000 seconds each; the connect timeout keeps OkHttp's
        // default.
        client = new OkHttpClient.Builder().
                readTimeout(6000L,TimeUnit.SECONDS).
                writeTimeout(6000L, TimeUnit.SECONDS).
                build();
        listeners = new HashMap<>();
        calls = new HashMap<>();
    }

    public interface DownloadListener {
        void onStart(String url,int total,int received);
        void onFailure(String url,String error);
        void onProgress(String url,int total, int current);
        void onComplete(String url, File downloadedFile);
    }

    /**
     * Failures and completions carry a DownloadMessage through postMessage; start and progress
     * pass total and count as int arguments, with the URL as the object, through sendMessage.
     */
    private void notifyFailed(String url,String error){
        DownloadMessage msg = new DownloadMessage();
        msg.url = url;
        msg.value = error;
        EventBus.postMessage(this,1,msg);
    }

    private void notifyStart(String url,int total,int received){
        EventBus.sendMessage(this,0,total,received,url);
    }

    private void notifyProgress(String url,int total,int progress){
        EventBus.sendMessage(this,3,total,progress,url);
    }

    private void notifyComplete(String url,File file){
        DownloadMessage msg = new DownloadMessage();
        msg.url = url;
        msg.file = file;
        EventBus.postMessage(this,2,msg);
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        if (0 == what){
            String url = (String) obj;
            DownloadListener listener = listeners.get(url);
            // With no listener for the URL, both entries are dropped and the event is ignored;
            // after that, cancel finds no call for this URL.
            if (null == listener){
                calls.remove(url);
                listeners.remove(url);
            }
            else
                listener.onStart(url, arg1, arg2);
        }
        else if (3 == what){
            String url = (String) obj;
            DownloadListener listener = listeners.get(url);
            if (null == listener){
                calls.remove(url);
                listeners.remove(url);
            }
            else
                listener.onProgress(url, arg1, arg2);
        }
        else if (1 == what){
            if (obj instanceof DownloadMessage){
                DownloadMessage msg = (DownloadMessage) obj;
                // The call and listener are removed before onFailure runs, so the listener can
                // start the same URL again from inside it.
                calls.remove(msg.url);
                DownloadListener listener = listeners.remove(msg.url);
                if (null != listener)
                    listener.onFailure(msg.url, msg.value);
            }
        }
        else if (2 == what){
            if (obj instanceof DownloadMessage){
                DownloadMessage msg = (DownloadMessage) obj;
                // Unlike the failure branch, the call entry is removed only after onComplete, so a
                // download of the same URL started inside onComplete finds the call still recorded
                // and returns without enqueuing.
                DownloadListener listener = listeners.remove(msg.url);
                if (null != listener)
                    listener.onComplete(msg.url, msg.file);
                calls.remove(msg.url);
            }
        }
    }

    /**
     * If a call for the URL is already recorded, only the listener is replaced and no new request
     * is made.
     */
    public void download(final String url,final File partFile,final File destFile,DownloadListener listener){
        // Example: an existing 1000-byte part file sends "bytes=1000-"; with no part file the
        // header is "bytes=0-", a full download.
        final long offset = partFile.exists() ? partFile.length() : 0;
        Request request = new Request.Builder().
                url(url).
                header("RANGE","bytes="+offset+"-").
                build();
        // The call runs on a client derived from the shared one through newBuilder, so it keeps
        // the configured timeouts.
        final Call call = client.newBuilder().build().newCall(request);
        listeners.put(url,listener);
        if (calls.containsKey(url))
            return;
        calls.put(url,call);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call failedCall, IOException e) {
                String errorMessage = e == null ? "Unknow" : e.getMessage();
                notifyFailed(url, errorMessage);
            }

            @Override
            public void onResponse(Call currentCall, Response response) {
                int total;
                int received;
                ResponseBody body = response.body();
                // The defaults assume a resumed transfer: a 206 with 500 bytes left after a
                // 1000-byte part file gives total 1500, with received starting at 1000.
                total = (int) (body.contentLength() + offset);
                received = (int) offset;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    switch (response.code()){
                        case 200:
                            // A 200 means the server sent the whole file, so the part file is
                            // overwritten and counting restarts at zero, with total equal to the
                            // body length.
                            total = (int) body.contentLength();
                            fos = new FileOutputStream(partFile);
                            received = 0;
                            break;
                        case 206:
                            // A 206 appends to the part file and keeps the offset-based totals set
                            // above.
                            fos = new FileOutputStream(partFile,true);
                            break;
                        case 416:
                            // the server has nothing left to send, so the part file is already complete
                            File file;
                            // Same finishing steps as after a streamed body, but no start or
                            // progress event is raised.
                            if(FileHelper.moveFile(partFile.getAbsolutePath(),destFile.getAbsolutePath(),true,true,false))
                                file = destFile;
                            else{
                                file = new File(partFile.getAbsolutePath().replace(".tmp",getExtension(url)));
                                if (!partFile.renameTo(file))
                                    file = partFile;
                            }
                            notifyComplete(url,file);
                            return;
                        default:
                            // Any other status, such as 404, reports the response message as the
                            // failure and writes nothing to disk.
                            notifyFailed(url,response.message());
                            return;
                    }
                    // Start is raised once per streamed download, only after the output file is
                    // open.
                    notifyStart(url, total, received);
                    is = body.byteStream();
                    byte[] buffer = new byte[10240];
                    long lastModify = 0;
                    int len;
                    long now;

                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);

                        received += len;

                        // report progress at most every 300 ms
                        now = System.currentTimeMillis();
                        // Because lastModify starts at 0, the first chunk is always reported.
                        // Later chunks are reported only after more than 300 ms, so the final
                        // bytes may reach the listener only through completion.
                        if (now - lastModify > 300){
                            notifyProgress(url,total,received);
                            lastModify = now;
                        }
                    }
                    // Closed before the move or rename so the file is no longer held open.
                    fos.close();

                    File file;
                    // Moves the part file to destFile. If FileHelper.moveFile returns false, the
                    // part file is renamed instead, and if that rename fails too, the part file
                    // itself is reported.
                    if(FileHelper.moveFile(partFile.getAbsolutePath(),destFile.getAbsolutePath(),true,true,false))
                        file = destFile;
                    else{
                        // The fallback name swaps ".tmp" for the URL's extension: part file
                        // "a.tmp" with a URL ending ".apk" becomes "a.apk".
                        file = new File(partFile.getAbsolutePath().replace(".tmp",getExtension(url)));
                        if (!partFile.renameTo(file))
                            file = partFile;
                    }
                    notifyComplete(url,file);
                }
                catch (Exception e){
                    // A read error on a canceled call raises no event at all.
                    if (!currentCall.isCanceled())
                        notifyFailed(url, e.getMessage());
                }
                finally {
                    try {
                        if (fos != null)
                            fos.close();
                        // When the byte stream was never opened (a 416, another status, or an
                        // error before byteStream), the body is closed directly.
                        if (is != null)
                            is.close();
                        else
                            body.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Raises no event itself, and the URL's listener stays in the map.
     */
    public void cancel(String url){
        if (calls.containsKey(url)){
            Call call = calls.remove(url);
            call.cancel();
        }
    }

    public String getExtension(String url){
        String extension = "";
        if (url != null){
            // Takes everything from the last dot up to the last '?', or to the end when there is
            // no '?'. Example: "/files/app.apk?v=2" gives ".apk"; a null URL or one with no dot
            // gives "".
            int start = url.lastIndexOf(".");
            if (start != -1)
            {
                int end = url.lastIndexOf("?");
                if (end == -1)
                    extension = url.substring(start);
                else
                    extension = url.substring(start, end);
            }
        }
        return extension;
    }

    /**
     * For failures, value holds the error text; for completions, file holds the result.
     */
    private static class DownloadMessage {
        String url;
        String value;
        File file;
    }
}
