package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's remote settings and update check, its event upload and the purchase confirmations, on
 * the paths the app uses below each base:
 * <ul>
 * <li>GET /v1.0/init/android/&lt;package&gt;?channel&amp;lang&amp;version_code (AppUpdater):
 * {"status": 0, "data": the settings file's groups ("config", "version") as JSON, encrypted
 * under RemoteKeystore}; status 1 when the settings file can't be read.</li>
 * <li>POST /log/&lt;app key&gt; with the body "data=&lt;json&gt;" (AnalyticsClient): the upload is
 * stored by EventStore and answered 200; a body of another form gets 400. GET on the same path
 * answers the counts.</li>
 * <li>POST /v1.0/google/... (GoogleBillingClient's paid_confirm and cancel_confirm): refused with
 * 403, as this server confirms no purchase.</li>
 * <li>GET /download/&lt;name&gt;: the file of that name in the data folder's download/, for the
 * settings' download_url.</li>
 * </ul>
 * Each request is logged as "METHOD path status" in remote.log of the data folder.
 * Part of the app service stand-in (see AppServer).
 */
final class RemoteHandler {

    private final AppServer server;

    private RemoteHandler(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        RemoteHandler handler = new RemoteHandler(server);
        server.http.createContext("/v1.0/init/android/", handler.logged(handler::init));
        server.http.createContext("/log/", handler.logged(handler::events));
        server.http.createContext("/v1.0/google/", handler.logged(handler::refusePurchase));
        server.http.createContext("/download/", handler.logged(handler::download));
    }

    /** A handler whose answer the server writes: status code and body. */
    private interface Answer {
        Reply handle(HttpExchange exchange) throws IOException;
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Map<String, Object> body) {
            return new Reply(code, "application/json; charset=utf-8",
                    RemoteJson.write(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> status(int status, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        return body;
    }

    private HttpHandler logged(Answer answer) {
        return exchange -> {
            Reply reply;
            try {
                reply = answer.handle(exchange);
            } catch (Exception e) {
                reply = Reply.json(500, status(500, String.valueOf(e)));
            }
            try {
                String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + reply.code + "\n";
                synchronized (this) {
                    server.dataDir.mkdirs();
                    Files.write(new File(server.dataDir, "remote.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            } finally {
                exchange.close();
            }
        };
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The remote settings and update info, encrypted. */
    private Reply init(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            return Reply.json(405, status(405, "GET expected"));
        }
        String path = exchange.getRequestURI().getPath();
        String pkg = path.substring("/v1.0/init/android/".length());
        Map<String, String> params = FeedbackForm.read(exchange.getRequestURI().getRawQuery(), null, null).fields;
        if (pkg.isEmpty() || pkg.contains("/") || !params.containsKey("version_code")) {
            return Reply.json(400, status(400, "/v1.0/init/android/<package>?version_code= expected"));
        }
        Map<String, Object> settings;
        try {
            settings = SettingsFile.read(SettingsFile.locate(server.dataDir), server.baseUrl());
        } catch (IOException e) {
            return Reply.json(200, status(1, "no settings: " + e.getMessage()));
        }
        Map<String, Object> body = status(0, "ok");
        try {
            body.put("data", RemoteKeystore.read(server.dataDir).encrypt(RemoteJson.write(settings)));
        } catch (Exception e) {
            return Reply.json(500, status(500, "can't encrypt: " + e.getMessage()));
        }
        return Reply.json(200, body);
    }

    /** The event uploads: stored on POST, counted on GET. */
    @SuppressWarnings("unchecked")
    private Reply events(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestURI().getPath().substring("/log/".length());
        if (appKey.isEmpty() || appKey.contains("/") || appKey.startsWith(".")) {
            return Reply.json(404, status(404, "/log/<app key> expected"));
        }
        if ("GET".equals(exchange.getRequestMethod())) {
            Map<String, Object> body = status(0, "ok");
            body.put("uploads", EventStore.uploads(server.dataDir, appKey).size());
            body.put("events", EventStore.count(server.dataDir, appKey));
            return Reply.json(200, body);
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            return Reply.json(405, status(405, "POST expected"));
        }
        String text = body(exchange);
        if (!text.startsWith("data=")) {
            return Reply.json(400, status(400, "body data=<json> expected"));
        }
        Object upload;
        try {
            upload = RemoteJson.parse(text.substring("data=".length()));
        } catch (IllegalArgumentException e) {
            return Reply.json(400, status(400, "data is not JSON: " + e.getMessage()));
        }
        if (!(upload instanceof Map) || !(((Map<?, ?>) upload).get("request_id") instanceof String)
                || !(((Map<?, ?>) upload).get("events") instanceof List)) {
            return Reply.json(400, status(400, "request_id and events expected"));
        }
        List<?> events = (List<?>) ((Map<?, ?>) upload).get("events");
        for (Object event : events) {
            if (!(event instanceof Map) || ((Map<?, ?>) event).size() != 1) {
                return Reply.json(400, status(400, "each event is {name: params}"));
            }
        }
        boolean fresh = EventStore.store(server.dataDir, appKey, (Map<String, Object>) upload);
        Map<String, Object> body = status(0, fresh ? "ok" : "already received");
        body.put("received", fresh ? events.size() : 0);
        return Reply.json(200, body);
    }

    /** Purchase confirmations: this server confirms none. */
    private Reply refusePurchase(HttpExchange exchange) throws IOException {
        body(exchange);
        return Reply.json(403, status(403, "purchase confirmation is not offered here"));
    }

    /** The files of the data folder's download/. */
    private Reply download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        File file = new File(new File(server.dataDir, "download"), name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !file.isFile()) {
            return Reply.json(404, status(404, "no such file"));
        }
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
