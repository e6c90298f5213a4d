/*
 * Part of the music service stand-in (CatalogServer): its catalogue, read from catalog.txt, whose
 * top lines describe the format.
 */
package catalogserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Channels, labels, categories and tracks, in the order the file gives them. */
final class Catalog {

    static final class Label {
        int id;
        Map<String, String> names;
    }

    static final class Category {
        String key;
        int sort;
        Map<String, String> names;
    }

    static final class Track {
        int id;
        String file;
        int seconds;
        int hz;
        boolean free;
        Set<Integer> labels = new LinkedHashSet<>();
        Set<String> categories = new LinkedHashSet<>();
        String name;
        /** Filled from the made file: bytes and milliseconds. */
        volatile long size;
        volatile long playTime;
    }

    final Set<String> channels = new LinkedHashSet<>();
    final List<Label> labels = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Track> tracks = new ArrayList<>();

    static Catalog read(File file) throws IOException {
        Catalog catalog = new Catalog();
        int lineNo = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                switch (f[0]) {
                    case "channel":
                        catalog.channels.add(f[1]);
                        break;
                    case "label": {
                        Label label = new Label();
                        label.id = Integer.parseInt(f[1]);
                        label.names = names(f, 2);
                        catalog.labels.add(label);
                        break;
                    }
                    case "category": {
                        Category category = new Category();
                        category.key = f[1];
                        category.sort = Integer.parseInt(f[2]);
                        category.names = names(f, 3);
                        catalog.categories.add(category);
                        break;
                    }
                    case "track": {
                        Track track = new Track();
                        track.id = Integer.parseInt(f[1]);
                        track.file = f[2];
                        track.seconds = Integer.parseInt(f[3]);
                        track.hz = Integer.parseInt(f[4]);
                        track.free = f[5].equals("1");
                        for (String id : f[6].split(",")) track.labels.add(Integer.parseInt(id.trim()));
                        for (String key : f[7].split(",")) track.categories.add(key.trim());
                        track.name = f[8];
                        catalog.tracks.add(track);
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("unknown entry " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": " + e.getMessage(), e);
            }
        }
        return catalog;
    }

    /** lang=name fields from index on. */
    private static Map<String, String> names(String[] f, int from) {
        Map<String, String> names = new LinkedHashMap<>();
        for (int i = from; i < f.length; i++) {
            int eq = f[i].indexOf('=');
            names.put(f[i].substring(0, eq), f[i].substring(eq + 1));
        }
        if (names.isEmpty()) throw new IllegalArgumentException("no names");
        return names;
    }

    /** The name in the language, else the first one given. */
    static String name(Map<String, String> names, String language) {
        String name = names.get(language);
        return name != null ? name : names.values().iterator().next();
    }

    Label label(int id) {
        for (Label label : labels) if (label.id == id) return label;
        return null;
    }

    Category category(String key) {
        for (Category category : categories) if (category.key.equals(key)) return category;
        return null;
    }
}
