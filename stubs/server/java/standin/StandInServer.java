/*
 * Stand-in server: a small replacement, on this machine's loopback, for the servers the app and its
 * SDKs reach and that can't be had here (the app API, the web-bundle and APK downloads, the
 * device-fingerprint server, the identity cloud, the log server). It answers from what it is sent.
 * The app's settings (src/main/res/values/settings.xml) point at it. Runs and tests start it with start().
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18931;
    public static final String BASE = "http://" + HOST + ":" + PORT;

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once; a server already bound to the port in this JVM is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        // each served area registers its routes here
        AppRoutes.register(s);
        FpRoutes.register(s);
        IdentityRoutes.register(s);
        PluginRoutes.register(s);
        s.start();
        server = s;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on " + BASE);
    }
}
