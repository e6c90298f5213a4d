/*
 * Stand-in for the maker's app service, which can't be had here: the feedback threads
 * (FeedbackHandler), the remote settings and update check, the event upload and the refused
 * purchase confirmations (RemoteHandler). Plain JDK HTTP server on 127.0.0.1; its state lives in
 * a data folder (created if missing).
 *
 * Run: javac -d target/appserver stubs/appserver/*.java
 *      java -cp target/appserver appserver.AppServer [port] [data folder]
 */
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** The server: starts the handlers on one port and stops them. */
public final class AppServer {

    public final HttpServer http;
    public final File dataDir;

    private AppServer(HttpServer http, File dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at the port (0: a free one), keeping its state in dataDir. */
    public static AppServer start(int port, File dataDir) throws IOException {
        dataDir.mkdirs();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        AppServer server = new AppServer(http, dataDir);
        FeedbackHandler.register(server);
        RemoteHandler.register(server);
        http.start();
        return server;
    }

    /** The base that the app's settings take, e.g. http://127.0.0.1:8123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dir = new File(args.length > 1 ? args[1] : "target/appserver-data");
        AppServer server = start(port, dir);
        System.out.println("App service stand-in on " + server.baseUrl() + ", data in " + dir);
    }
}
