package appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of one request to the feedback paths: the query string, and a POSTed body as a
 * multipart form (text parts and file parts) or as a URL-encoded form.
 */
final class FeedbackForm {

    /** One file part: its name in the form, the file name the client gave and the bytes. */
    static final class Upload {
        final String field;
        final String fileName;
        final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** Largest body taken (the pictures of one feedback and its log). */
    static final int MAX_BODY = 32 * 1024 * 1024;

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    final Map<String, String> fields = new LinkedHashMap<>();
    final List<Upload> uploads = new ArrayList<>();

    String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value.trim();
    }

    /** The file parts sent under the field name, in order. */
    List<Upload> uploads(String field) {
        List<Upload> list = new ArrayList<>();
        for (Upload upload : uploads) {
            if (upload.field.equals(field)) {
                list.add(upload);
            }
        }
        return list;
    }

    /** Reads the query and, when given, the body; a malformed body throws IllegalArgumentException. */
    static FeedbackForm read(String rawQuery, String contentType, InputStream body) throws IOException {
        FeedbackForm form = new FeedbackForm();
        form.addUrlEncoded(rawQuery);
        if (body == null || contentType == null) {
            return form;
        }
        String type = contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart form without boundary");
            }
            form.addMultipart(readAll(body), ("--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form.addUrlEncoded(new String(readAll(body), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new IllegalArgumentException("body larger than " + MAX_BODY + " bytes");
            }
        }
        return out.toByteArray();
    }

    private void addUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Parts lie between "--boundary" lines; each has headers, an empty line and its content. */
    private void addMultipart(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        if (start < 0) {
            throw new IllegalArgumentException("multipart form without parts");
        }
        while (true) {
            int pos = start + boundary.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                return;
            }
            pos = skipLineEnd(body, pos);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headerEnd < 0) {
                throw new IllegalArgumentException("part without headers");
            }
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int next = indexOf(body, boundary, contentStart);
            if (next < 0) {
                throw new IllegalArgumentException("part without end");
            }
            // The content ends before the line break that precedes the next boundary.
            int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            addPart(headers, body, contentStart, Math.max(contentStart, contentEnd));
            start = next;
        }
    }

    private void addPart(String headers, byte[] body, int from, int to) {
        String disposition = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line;
            }
        }
        if (disposition == null) {
            throw new IllegalArgumentException("part without Content-Disposition");
        }
        Matcher name = NAME.matcher(disposition);
        if (!name.find()) {
            throw new IllegalArgumentException("part without name");
        }
        Matcher file = FILE_NAME.matcher(disposition);
        byte[] content = java.util.Arrays.copyOfRange(body, from, to);
        if (file.find()) {
            uploads.add(new Upload(name.group(1), file.group(1), content));
        } else {
            fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
        }
    }

    private static int skipLineEnd(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') pos++;
        if (pos < body.length && body[pos] == '\n') pos++;
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
