package appserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The feedback threads, kept in the data folder: feedback/threads/&lt;id&gt;.properties holds a
 * thread (who sent it, its form fields and its messages), feedback/images the pictures and
 * feedback/logs the attached logs. Threads belong to one product and device id.
 */
final class FeedbackStore {

    /** Sender of the user's messages; the support side's replies have SENDER_SUPPORT. */
    static final int SENDER_USER = 1;
    static final int SENDER_SUPPORT = 2;

    /** One message: sender, time (s since 1970), text (may be empty) and picture file names. */
    static final class Message {
        final int sender;
        final long time;
        final String content;
        final List<String> images;

        Message(int sender, long time, String content, List<String> images) {
            this.sender = sender;
            this.time = time;
            this.content = content;
            this.images = images;
        }
    }

    /** One thread: its owner, the form fields it was created with and its messages, oldest first. */
    static final class Thread {
        final String id;
        final String product;
        final String deviceId;
        final int category;
        final Map<String, String> info;
        final List<Message> messages = new ArrayList<>();

        Thread(String id, String product, String deviceId, int category, Map<String, String> info) {
            this.id = id;
            this.product = product;
            this.deviceId = deviceId;
            this.category = category;
            this.info = info;
        }

        long updateTime() {
            return messages.get(messages.size() - 1).time;
        }

        /** The newest message's text, or the newest text before it when it has only pictures. */
        String lastReply() {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (!messages.get(i).content.isEmpty()) {
                    return messages.get(i).content;
                }
            }
            return "";
        }
    }

    private final File threadDir;
    private final File imageDir;
    private final File logDir;
    private final Map<String, Thread> threads = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    FeedbackStore(File dataDir) throws IOException {
        File root = new File(dataDir, "feedback");
        threadDir = new File(root, "threads");
        imageDir = new File(root, "images");
        logDir = new File(root, "logs");
        threadDir.mkdirs();
        imageDir.mkdirs();
        logDir.mkdirs();
        File[] files = threadDir.listFiles((dir, name) -> name.endsWith(".properties"));
        if (files != null) {
            for (File file : files) {
                Thread thread = load(file);
                threads.put(thread.id, thread);
            }
        }
    }

    synchronized Thread create(String product, String deviceId, int category, String content,
                               Map<String, String> info, List<FeedbackForm.Upload> pictures,
                               FeedbackForm.Upload log) throws IOException {
        String id;
        do {
            id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (threads.containsKey(id));
        Thread thread = new Thread(id, product, deviceId, category, info);
        if (log != null) {
            Files.write(new File(logDir, id + ".log").toPath(), log.bytes);
            thread.info.put("log", id + ".log");
        }
        thread.messages.add(new Message(SENDER_USER, now(), content, savePictures(thread, pictures)));
        save(thread);
        threads.put(id, thread);
        return thread;
    }

    /** Adds a message to the thread and returns it. */
    synchronized Message append(Thread thread, int sender, String content, List<FeedbackForm.Upload> pictures)
            throws IOException {
        Message message = new Message(sender, now(), content, savePictures(thread, pictures));
        thread.messages.add(message);
        save(thread);
        return message;
    }

    /** The thread with the id, when it belongs to the product and device (any owner when both are null). */
    synchronized Thread find(String id, String product, String deviceId) {
        Thread thread = threads.get(id);
        if (thread == null || product != null && !thread.product.equals(product)
                || deviceId != null && !thread.deviceId.equals(deviceId)) {
            return null;
        }
        return thread;
    }

    /** The device's threads of the product, the most recently updated first. */
    synchronized List<Thread> history(String product, String deviceId) {
        List<Thread> list = new ArrayList<>();
        for (Thread thread : threads.values()) {
            if (thread.product.equals(product) && thread.deviceId.equals(deviceId)) {
                list.add(thread);
            }
        }
        list.sort((a, b) -> Long.compare(b.updateTime(), a.updateTime()));
        return list;
    }

    /** A kept picture by its file name; null for names the store never gave. */
    File picture(String name) {
        if (!name.matches("[0-9a-f]+-[0-9]+\\.[a-z]+")) {
            return null;
        }
        File file = new File(imageDir, name);
        return file.isFile() ? file : null;
    }

    synchronized List<Message> messages(Thread thread) {
        return new ArrayList<>(thread.messages);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private List<String> savePictures(Thread thread, List<FeedbackForm.Upload> pictures) throws IOException {
        List<String> names = new ArrayList<>();
        int count = 0;
        for (Message message : thread.messages) {
            count += message.images.size();
        }
        for (FeedbackForm.Upload picture : pictures) {
            String name = thread.id + "-" + (++count) + "." + FeedbackHandler.pictureType(picture.bytes);
            Files.write(new File(imageDir, name).toPath(), picture.bytes);
            names.add(name);
        }
        return Collections.unmodifiableList(names);
    }

    private void save(Thread thread) throws IOException {
        Properties p = new Properties();
        p.setProperty("id", thread.id);
        p.setProperty("product", thread.product);
        p.setProperty("device_id", thread.deviceId);
        p.setProperty("category", String.valueOf(thread.category));
        for (Map.Entry<String, String> e : thread.info.entrySet()) {
            p.setProperty("info." + e.getKey(), e.getValue());
        }
        p.setProperty("messages", String.valueOf(thread.messages.size()));
        for (int i = 0; i < thread.messages.size(); i++) {
            Message m = thread.messages.get(i);
            p.setProperty("message." + i + ".sender", String.valueOf(m.sender));
            p.setProperty("message." + i + ".time", String.valueOf(m.time));
            p.setProperty("message." + i + ".content", m.content);
            p.setProperty("message." + i + ".images", String.join(",", m.images));
        }
        File file = new File(threadDir, thread.id + ".properties");
        File temp = new File(threadDir, thread.id + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            p.store(out, "feedback thread");
        }
        Files.move(temp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static Thread load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        Map<String, String> info = new LinkedHashMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("info.")) {
                info.put(key.substring(5), p.getProperty(key));
            }
        }
        Thread thread = new Thread(p.getProperty("id"), p.getProperty("product"), p.getProperty("device_id"),
                Integer.parseInt(p.getProperty("category")), info);
        int count = Integer.parseInt(p.getProperty("messages"));
        for (int i = 0; i < count; i++) {
            String images = p.getProperty("message." + i + ".images", "");
            thread.messages.add(new Message(
                    Integer.parseInt(p.getProperty("message." + i + ".sender")),
                    Long.parseLong(p.getProperty("message." + i + ".time")),
                    p.getProperty("message." + i + ".content", ""),
                    images.isEmpty() ? List.of() : List.of(images.split(","))));
        }
        return thread;
    }
}
