package appserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote settings and update info that the app service stand-in answers, read from a small
 * text file at each request: the data folder's remote-settings.txt if there is one, else the file
 * that -Dappserver.settings names (default stubs/appserver/remote-settings.txt, relative to the
 * project folder). Each line is "group.name = JSON value" ("#" starts a comment); dots nest, so
 * "version.memo_i18n.en" lands in {"version": {"memo_i18n": {"en": ...}}}. In strings, "{base}"
 * stands for the server's own base URL. Part of the app service stand-in (see AppServer).
 */
public final class SettingsFile {

    public static final String NAME = "remote-settings.txt";

    private SettingsFile() {
    }

    /** The file the server reads for the given data folder. */
    public static File locate(File dataDir) {
        File own = new File(dataDir, NAME);
        if (own.isFile()) {
            return own;
        }
        return new File(System.getProperty("appserver.settings", "stubs/appserver/" + NAME));
    }

    /** The settings as nested maps; throws IOException for a missing file or a bad line. */
    public static Map<String, Object> read(File file, String baseUrl) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        Map<String, Object> root = new LinkedHashMap<>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                throw new IOException(file + ":" + (i + 1) + ": \"name = value\" expected");
            }
            String[] path = line.substring(0, eq).trim().split("\\.");
            Object value;
            try {
                value = RemoteJson.parse(line.substring(eq + 1).trim().replace("{base}", baseUrl));
            } catch (IllegalArgumentException e) {
                throw new IOException(file + ":" + (i + 1) + ": " + e.getMessage());
            }
            put(root, path, value);
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> root, String[] path, Object value) {
        Map<String, Object> map = root;
        for (int i = 0; i < path.length - 1; i++) {
            Object next = map.get(path[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                map.put(path[i], next);
            }
            map = (Map<String, Object>) next;
        }
        map.put(path[path.length - 1], value);
    }
}
