package com.nhn.android.sticker.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the sticker server, which cannot be had: a static file host on this machine. It
 * answers GET requests with the files under its root folder (the sticker catalog and its version,
 * the category tab icons, the sticker sets), 404 for a path it does not hold, and keeps the paths
 * it was asked for. The files it holds by default are in the files folder beside this class, under
 * the paths the app's server configuration names. The app reaches it through the server-address
 * setting (ServerAddress).
 */
public final class StickerServer {
    private final HttpServer server;
    private final File root;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StickerServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** The folder of files this server holds when run from the project folder. */
    public static File defaultRoot() {
        return new File("stubs/com/nhn/android/sticker/server/files");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, as the server-address setting takes it. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths asked for so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        File file = new File(root, path).getCanonicalFile();
        boolean held = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = held ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(held ? 200 : 404, held ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
