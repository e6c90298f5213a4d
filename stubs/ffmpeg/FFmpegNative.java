// Stand-in for the native ffmpeg that the app runs in-process through JNI (app.audio's NativeEngine
// and FileAdapter, com.welnedor.ffmpeg's engines), which can't be had here. It hands the argument
// list, as ffmpeg's main(argc, argv) would take it, to the ffmpeg program instead. The program is
// the system property "ffmpeg.path" (default "ffmpeg", looked up on PATH). Log lines and the
// progress parsed from them ("Duration:" of the first input, "time=") go to a Callback.
package ffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegNative {

    /** Exit code of a run stopped by cancel(), as ffmpeg exits on SIGTERM. */
    public static final int EXIT_CANCELLED = 255;

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(-?)(\\d+):(\\d\\d):(\\d\\d(?:\\.\\d+)?)");

    private static String checkedProgram;
    private static boolean available;

    private Process process;
    private boolean cancelled;

    public interface Callback {
        void onLog(String line);

        /** timeMs is the output time reached; durationMs is the first input's, 0 while unknown. */
        void onProgress(long timeMs, long durationMs);
    }

    public static String getProgram() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /** True when the program runs ("-version" exits with 0). Checked once per program path. */
    public static synchronized boolean isAvailable() {
        String program = getProgram();
        if (!program.equals(checkedProgram)) {
            checkedProgram = program;
            try {
                Process p = new ProcessBuilder(program, "-version")
                        .redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .start();
                available = p.waitFor() == 0;
            } catch (IOException e) {
                available = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                available = false;
            }
        }
        return available;
    }

    /**
     * Runs argv (argv[0] is the program name, as in main) to the end and returns ffmpeg's exit
     * code: 0 on success, EXIT_CANCELLED after cancel(), -1 when the program can't be started.
     * Nothing is read from stdin, so an existing output without -y is not overwritten.
     */
    public int run(String[] argv, Callback callback) {
        List<String> command = new ArrayList<>(argv.length);
        command.add(getProgram());
        command.addAll(Arrays.asList(argv).subList(1, argv.length));
        Process p;
        synchronized (this) {
            if (cancelled) {
                cancelled = false;
                return EXIT_CANCELLED;
            }
            try {
                p = new ProcessBuilder(command)
                        .redirectErrorStream(true)
                        .redirectInput(new File("/dev/null"))
                        .start();
            } catch (IOException e) {
                if (callback != null) {
                    callback.onLog(e.toString());
                }
                return -1;
            }
            process = p;
        }
        try {
            readLog(p.getInputStream(), callback);
            int code = p.waitFor();
            synchronized (this) {
                process = null;
                if (cancelled) {
                    cancelled = false;
                    return EXIT_CANCELLED;
                }
            }
            return code;
        } catch (InterruptedException e) {
            p.destroy();
            Thread.currentThread().interrupt();
            return EXIT_CANCELLED;
        }
    }

    /** Stops the running program; a run started after this returns EXIT_CANCELLED at once. */
    public synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    /** ffmpeg ends its progress lines with '\r', so both '\r' and '\n' end a line. */
    private static void readLog(InputStream in, Callback callback) {
        long durationMs = 0;
        StringBuilder line = new StringBuilder();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                if (callback == null) {
                    continue;
                }
                callback.onLog(text);
                Matcher m = DURATION.matcher(text);
                if (durationMs == 0 && m.find()) {
                    durationMs = toMs(m.group(1), m.group(2), m.group(3));
                }
                m = TIME.matcher(text);
                if (m.find() && m.group(1).isEmpty()) {
                    callback.onProgress(toMs(m.group(2), m.group(3), m.group(4)), durationMs);
                }
            }
            if (line.length() > 0 && callback != null) {
                callback.onLog(line.toString());
            }
        } catch (IOException e) {
            // the program ended or was destroyed
        }
    }

    private static long toMs(String h, String m, String s) {
        return (long) ((Long.parseLong(h) * 3600 + Long.parseLong(m) * 60 + Double.parseDouble(s)) * 1000);
    }
}
