package appserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback paths of the app service (com.welnedor.feedbacklib's requests), each followed by
 * the product id, with the device id among the fields:
 * <ul>
 * <li>POST /v1.0/feedback/create_feed/{product}: a multipart form with category, content, contact,
 * version and device details, pictures ("image" parts) and, with has_log=1, a "log" part; answers
 * the new thread's id and update_time.</li>
 * <li>GET /v1.0/feedback/history/{product}: the device's threads (id, category, last_reply,
 * update_time), the most recently updated first.</li>
 * <li>GET /v1.0/feedback/detail/{product}?feed_id=: the thread's messages (content, time, type =
 * the sender, 1 the user and 2 the support side, image = picture URLs).</li>
 * <li>POST /v1.0/feedback/append_feed/{product}: feed_id with content or pictures; answers time.</li>
 * <li>GET /v1.0/feedback/picture/{name}: a kept picture.</li>
 * <li>POST /admin/feedback/reply: the support side's reply to feed_id (content and/or "image"
 * parts, multipart or URL-encoded); it shows in the thread like any message.</li>
 * </ul>
 * Answers are the app's envelope {"status":0,"msg":"","data":{...}}; a refused request has
 * status 1 (a field missing or wrong) or 2 (no such thread) and the reason in msg. Times are
 * seconds since 1970.
 */
final class FeedbackHandler {

    static final String PREFIX = "/v1.0/feedback/";
    static final String REPLY_PATH = "/admin/feedback/reply";

    private FeedbackHandler() {
    }

    static void register(AppServer server) {
        FeedbackStore store;
        try {
            store = new FeedbackStore(server.dataDir);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("feedback data in " + server.dataDir + " unreadable", e);
        }
        server.http.createContext(PREFIX, exchange -> handle(exchange, store, server));
        server.http.createContext(REPLY_PATH, exchange -> handle(exchange, store, server));
    }

    /** A refused request: its status code in the envelope and the reason. */
    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange, FeedbackStore store, AppServer server) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals(REPLY_PATH)) {
                if (requireMethod(exchange, "POST")) {
                    answer(exchange, reply(form(exchange), store));
                }
                return;
            }
            String rest = path.substring(PREFIX.length());
            int slash = rest.indexOf('/');
            String action = slash < 0 ? rest : rest.substring(0, slash);
            String arg = slash < 0 ? "" : rest.substring(slash + 1);
            switch (action) {
                case "picture":
                    if (requireMethod(exchange, "GET")) {
                        sendPicture(exchange, store.picture(arg));
                    }
                    return;
                case "create_feed":
                case "append_feed":
                    if (!requireMethod(exchange, "POST")) return;
                    break;
                case "history":
                case "detail":
                    if (!requireMethod(exchange, "GET")) return;
                    break;
                default:
                    send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
            if (!arg.matches("[A-Za-z0-9_.-]+")) {
                throw new Refused(1, "no product id after the path");
            }
            FeedbackForm form = form(exchange);
            String deviceId = form.get("device_id");
            if (deviceId.isEmpty() || deviceId.equals("null")) {
                throw new Refused(1, "device_id missing");
            }
            String base = baseUrl(exchange, server);
            switch (action) {
                case "create_feed":
                    answer(exchange, create(form, arg, deviceId, store));
                    break;
                case "append_feed":
                    answer(exchange, append(form, arg, deviceId, store));
                    break;
                case "history":
                    answer(exchange, history(store.history(arg, deviceId)));
                    break;
                default:
                    answer(exchange, detail(thread(form, arg, deviceId, store), store, base));
                    break;
            }
        } catch (Refused e) {
            sendJson(exchange, "{\"status\":" + e.status + ",\"msg\":" + quote(e.getMessage()) + ",\"data\":null}");
        } catch (IllegalArgumentException e) {
            sendJson(exchange, "{\"status\":1,\"msg\":" + quote(e.getMessage()) + ",\"data\":null}");
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String create(FeedbackForm form, String product, String deviceId, FeedbackStore store)
            throws Refused, IOException {
        String content = form.get("content");
        if (content.isEmpty()) {
            throw new Refused(1, "content missing");
        }
        int category;
        try {
            category = Integer.parseInt(form.get("category"));
        } catch (NumberFormatException e) {
            throw new Refused(1, "category is not a number");
        }
        if (category < 0) {
            throw new Refused(1, "category below 0");
        }
        List<FeedbackForm.Upload> pictures = pictures(form);
        FeedbackForm.Upload log = null;
        if (form.get("has_log").equals("1")) {
            List<FeedbackForm.Upload> logs = form.uploads("log");
            if (logs.size() != 1) {
                throw new Refused(1, "has_log=1 needs one log part");
            }
            log = logs.get(0);
        }
        Map<String, String> info = new LinkedHashMap<>();
        for (String key : new String[]{"contact", "version_code", "version_name", "language", "extra_info", "has_log"}) {
            info.put(key, form.get(key));
        }
        FeedbackStore.Thread thread = store.create(product, deviceId, category, content, info, pictures, log);
        return "{\"id\":" + quote(thread.id) + ",\"update_time\":" + thread.updateTime() + "}";
    }

    private static String append(FeedbackForm form, String product, String deviceId, FeedbackStore store)
            throws Refused, IOException {
        FeedbackStore.Thread thread = thread(form, product, deviceId, store);
        FeedbackStore.Message message = addMessage(form, thread, FeedbackStore.SENDER_USER, store);
        return "{\"time\":" + message.time + "}";
    }

    private static String reply(FeedbackForm form, FeedbackStore store) throws Refused, IOException {
        FeedbackStore.Thread thread = thread(form, null, null, store);
        FeedbackStore.Message message = addMessage(form, thread, FeedbackStore.SENDER_SUPPORT, store);
        return "{\"time\":" + message.time + "}";
    }

    private static FeedbackStore.Message addMessage(FeedbackForm form, FeedbackStore.Thread thread, int sender,
                                                    FeedbackStore store) throws Refused, IOException {
        String content = form.get("content");
        List<FeedbackForm.Upload> pictures = pictures(form);
        if (content.isEmpty() && pictures.isEmpty()) {
            throw new Refused(1, "content or image needed");
        }
        return store.append(thread, sender, content, pictures);
    }

    private static String history(List<FeedbackStore.Thread> threads) {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int i = 0; i < threads.size(); i++) {
            FeedbackStore.Thread t = threads.get(i);
            json.append(i == 0 ? "" : ",")
                    .append("{\"id\":").append(quote(t.id))
                    .append(",\"category\":").append(t.category)
                    .append(",\"last_reply\":").append(quote(t.lastReply()))
                    .append(",\"update_time\":").append(t.updateTime())
                    .append('}');
        }
        return json.append("]}").toString();
    }

    private static String detail(FeedbackStore.Thread thread, FeedbackStore store, String base) {
        StringBuilder json = new StringBuilder("{\"id\":").append(quote(thread.id))
                .append(",\"category\":").append(thread.category).append(",\"list\":[");
        List<FeedbackStore.Message> messages = store.messages(thread);
        for (int i = 0; i < messages.size(); i++) {
            FeedbackStore.Message m = messages.get(i);
            json.append(i == 0 ? "" : ",")
                    .append("{\"content\":").append(quote(m.content))
                    .append(",\"time\":").append(m.time)
                    .append(",\"type\":").append(m.sender)
                    .append(",\"image\":[");
            for (int j = 0; j < m.images.size(); j++) {
                json.append(j == 0 ? "" : ",").append(quote(base + PREFIX + "picture/" + m.images.get(j)));
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    private static FeedbackStore.Thread thread(FeedbackForm form, String product, String deviceId, FeedbackStore store)
            throws Refused {
        String id = form.get("feed_id");
        if (id.isEmpty()) {
            throw new Refused(1, "feed_id missing");
        }
        FeedbackStore.Thread thread = store.find(id, product, deviceId);
        if (thread == null) {
            throw new Refused(2, "no feedback " + id);
        }
        return thread;
    }

    /** The "image" parts, each of which must be a picture. */
    private static List<FeedbackForm.Upload> pictures(FeedbackForm form) throws Refused {
        List<FeedbackForm.Upload> pictures = form.uploads("image");
        for (FeedbackForm.Upload picture : pictures) {
            if (pictureType(picture.bytes) == null) {
                throw new Refused(1, picture.fileName + " is not a picture");
            }
        }
        return pictures;
    }

    /** The file type of a picture by its first bytes (png, jpg, gif, webp, bmp), or null. */
    static String pictureType(byte[] b) {
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "jpg";
        if (b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return "gif";
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        if (b.length >= 26 && b[0] == 'B' && b[1] == 'M') return "bmp";
        return null;
    }

    private static FeedbackForm form(HttpExchange exchange) throws IOException {
        boolean post = exchange.getRequestMethod().equals("POST");
        return FeedbackForm.read(exchange.getRequestURI().getRawQuery(),
                post ? exchange.getRequestHeaders().getFirst("Content-Type") : null,
                post ? exchange.getRequestBody() : null);
    }

    /** The base the client reached the server under, so picture URLs work from where it called. */
    private static String baseUrl(HttpExchange exchange, AppServer server) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || !host.matches("[A-Za-z0-9.:\\[\\]-]+") ? server.baseUrl() : "http://" + host;
    }

    private static boolean requireMethod(HttpExchange exchange, String method) throws IOException {
        if (exchange.getRequestMethod().equals(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", method);
        send(exchange, 405, "text/plain", (method + " only").getBytes(StandardCharsets.UTF_8));
        return false;
    }

    private static void sendPicture(HttpExchange exchange, File file) throws IOException {
        if (file == null) {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = pictureType(bytes);
        send(exchange, 200, "image/" + (type.equals("jpg") ? "jpeg" : type), bytes);
    }

    private static void answer(HttpExchange exchange, String data) throws IOException {
        sendJson(exchange, "{\"status\":0,\"msg\":\"\",\"data\":" + data + "}");
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A JSON string literal. */
    static String quote(String s) {
        return RemoteJson.write(s);
    }
}
