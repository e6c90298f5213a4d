package appserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The uploads of the app's event client (analytics2.AnalyticsClient) that the app service
 * stand-in received: one JSON line per upload in events/&lt;app key&gt;.jsonl of the data folder. An
 * upload whose request_id is already stored (a resend) is not stored twice.
 * Part of the app service stand-in (see AppServer).
 */
public final class EventStore {

    private static final Object LOCK = new Object();

    private EventStore() {
    }

    private static File file(File dataDir, String appKey) {
        return new File(new File(dataDir, "events"), appKey + ".jsonl");
    }

    /** Stores one upload; false when its request_id was stored before. */
    public static boolean store(File dataDir, String appKey, Map<String, Object> upload) throws IOException {
        synchronized (LOCK) {
            for (Map<String, Object> old : uploads(dataDir, appKey)) {
                if (old.get("request_id").equals(upload.get("request_id"))) {
                    return false;
                }
            }
            File file = file(dataDir, appKey);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), (RemoteJson.write(upload) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        }
    }

    /** The stored uploads of an app key, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> uploads(File dataDir, String appKey) throws IOException {
        synchronized (LOCK) {
            File file = file(dataDir, appKey);
            if (!file.isFile()) {
                return Collections.emptyList();
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    list.add((Map<String, Object>) RemoteJson.parse(line));
                }
            }
            return list;
        }
    }

    /** The names of the stored events of an app key, in the order received. */
    public static List<String> eventNames(File dataDir, String appKey) throws IOException {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> upload : uploads(dataDir, appKey)) {
            for (Object event : (List<?>) upload.get("events")) {
                for (Object name : ((Map<?, ?>) event).keySet()) {
                    names.add((String) name);
                }
            }
        }
        return names;
    }

    /** How many events of an app key are stored. */
    public static int count(File dataDir, String appKey) throws IOException {
        return eventNames(dataDir, appKey).size();
    }
}
