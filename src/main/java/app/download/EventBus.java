package app.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Handler-based message bus. A message carries what, arg1, arg2 and obj to its Callback on one of
 * two threads: the main thread, or a single background worker (a HandlerThread started on first
 * use) that handles its messages one at a time, in order.
 *
 * Main thread: send, post, postArg, postObject, postToMain, sendToMain, postMessage, sendMessage,
 * dispatch, getHandler, getMainHandler, getInstance().post(Runnable).
 * Worker: postAsync, postToWorker, sendToWorker, register, sendNext (front of the worker queue),
 * workerHandler.
 */
public class EventBus {

    public interface Callback {
        void onMessage(int what, int arg1, int arg2, Object obj);
    }

    private static final EventBus INSTANCE = new EventBus();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /** Runs the runnable on the main thread. */
    public boolean post(Runnable runnable) {
        return MainHolder.HANDLER.post(runnable);
    }

    // ==================== Main thread ====================

    public static void send(Callback callback, int what) {
        toMain(callback, what, 0, 0, null);
    }

    public static void send(Callback callback, int what, int arg1) {
        toMain(callback, what, arg1, 0, null);
    }

    public static void send(Callback callback, int what, Object obj) {
        toMain(callback, what, 0, 0, obj);
    }

    public static void send(Callback callback, int what, int arg1, int arg2, Object obj) {
        toMain(callback, what, arg1, arg2, obj);
    }

    public static void post(Callback callback, int what) {
        toMain(callback, what, 0, 0, null);
    }

    public static void post(Callback callback, int what, int arg1) {
        toMain(callback, what, arg1, 0, null);
    }

    public static void post(Callback callback, int what, Object obj) {
        toMain(callback, what, 0, 0, obj);
    }

    public static void postArg(Callback callback, int what, int arg1) {
        toMain(callback, what, arg1, 0, null);
    }

    public static void postObject(Callback callback, int what, Object obj) {
        toMain(callback, what, 0, 0, obj);
    }

    public static void postToMain(Callback callback, int what) {
        toMain(callback, what, 0, 0, null);
    }

    public static void postToMain(Callback callback, int what, Object obj) {
        toMain(callback, what, 0, 0, obj);
    }

    public static void sendToMain(Callback callback, int what) {
        toMain(callback, what, 0, 0, null);
    }

    public static void postMessage(Callback callback, int what, Object obj) {
        toMain(callback, what, 0, 0, obj);
    }

    public static void sendMessage(Callback callback, int what, int arg1, int arg2, Object obj) {
        toMain(callback, what, arg1, arg2, obj);
    }

    public static void dispatch(Callback callback, int what) {
        toMain(callback, what, 0, 0, null);
    }

    public static Handler getHandler() {
        return MainHolder.HANDLER;
    }

    public static Handler getMainHandler() {
        return MainHolder.HANDLER;
    }

    // ==================== Worker thread ====================

    public static void postAsync(Callback callback, int what) {
        toWorker(false, callback, what, 0, 0, null);
    }

    public static void postToWorker(Callback callback, int what) {
        toWorker(false, callback, what, 0, 0, null);
    }

    public static void postToWorker(Callback callback, int what, Object obj) {
        toWorker(false, callback, what, 0, 0, obj);
    }

    public static void sendToWorker(Callback callback, int what) {
        toWorker(false, callback, what, 0, 0, null);
    }

    public static void sendToWorker(Callback callback, int what, int arg1, int arg2, Object obj) {
        toWorker(false, callback, what, arg1, arg2, obj);
    }

    public static void register(Callback callback, int what) {
        toWorker(false, callback, what, 0, 0, null);
    }

    /** Queues the message ahead of everything already waiting on the worker. */
    public static void sendNext(Callback callback, int what, int arg1, int arg2, Object obj) {
        toWorker(true, callback, what, arg1, arg2, obj);
    }

    public static Handler workerHandler() {
        return WorkerHolder.HANDLER;
    }

    // ==================== Helpers ====================

    private static void toMain(Callback callback, int what, int arg1, int arg2, Object obj) {
        MainHolder.HANDLER.sendMessage(obtain(MainHolder.HANDLER, callback, what, arg1, arg2, obj));
    }

    private static void toWorker(boolean front, Callback callback, int what, int arg1, int arg2, Object obj) {
        Handler handler = WorkerHolder.HANDLER;
        Message msg = obtain(handler, callback, what, arg1, arg2, obj);
        if (front) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    /** msg.obj holds the Callback and the caller's object together. */
    private static Message obtain(Handler handler, Callback callback, int what, int arg1, int arg2, Object obj) {
        return Message.obtain(handler, what, arg1, arg2, new Envelope(callback, obj));
    }

    private static final class Envelope {
        final Callback callback;
        final Object obj;

        Envelope(Callback callback, Object obj) {
            this.callback = callback;
            this.obj = obj;
        }
    }

    /** Runnables posted to it run as usual; messages go to their Callback. */
    private static final class BusHandler extends Handler {
        BusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Envelope) {
                Envelope envelope = (Envelope) msg.obj;
                envelope.callback.onMessage(msg.what, msg.arg1, msg.arg2, envelope.obj);
            }
        }
    }

    private static class MainHolder {
        private static final Handler HANDLER = new BusHandler(Looper.getMainLooper());
    }

    /** The worker thread starts the first time a worker member is used. */
    private static class WorkerHolder {
        private static final Handler HANDLER;

        static {
            HandlerThread thread = new HandlerThread("EventBus-worker");
            thread.start();
            HANDLER = new BusHandler(thread.getLooper());
        }
    }
}
