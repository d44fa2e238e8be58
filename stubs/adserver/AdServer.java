/*
 * Stand-in for the ad servers the SDKs talk to (config, banner, media, images, campaign, setting).
 * It answers each request path with the file of that path under stubs/server/, 404 when there is
 * none, and keeps every request it received. Bound to 127.0.0.1 on a free port. In JSON files,
 * the placeholder ${SERVER} stands for this server's own address.
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    private static final String SERVER = "${SERVER}";
    private final HttpServer server;
    /** Each request as "METHOD path?query body". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
        this(new File("stubs/server"));
    }

    public AdServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (file.getName().endsWith(".json")) {
                answer = new String(answer, StandardCharsets.UTF_8).replace(SERVER, url()).getBytes(StandardCharsets.UTF_8);
            }
            String type = Files.probeContentType(file.toPath());
            if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
