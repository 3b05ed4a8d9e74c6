// Stand-in for the watch-face list host (https://watchfaces.example/): a small static file server
// over a folder on 127.0.0.1, serving the list (WatchFaces.txt), the screenshots and the GIFs that
// its caller put there. Point the app at it with the preference watchFacesUrl = url("WatchFaces.txt").
package com.peltera.watchface.faceify.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WatchFaceListHost implements AutoCloseable {
    private final HttpServer server;

    public WatchFaceListHost(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File f = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!f.isFile() || !f.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String name = f.getName().toLowerCase();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                    : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8");
            byte[] body = Files.readAllBytes(f.toPath());
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    /** The address of a file in the folder, e.g. url("WatchFaces.txt"). */
    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
