/*
 * Stand-in for the cloud trash-rule server that CloudPathSync/HttpClient POST to (the real server
 * is an outside service that can't be had here).
 *
 * The app sends the unknown folder paths encrypted with a public key (TrashConstants.cipherKey);
 * the private half isn't in the project, so this server can't read which paths are asked about.
 * It therefore answers every request with no rules: an empty JSON array, the format that
 * TrashCloudJson.parseTrashItems reads, and the scan goes on with its local rules.
 *
 * Run:  java stubs/RuleServer.java [port]     (default port 8089)
 * Point the app at it with the system property trash.cloud.url=http://127.0.0.1:<port>/
 * or the "server_url" entry of the "trash_cloud" preferences.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class RuleServer {

    /** How many requests have been answered (read by the rule-lookup test). */
    public static final AtomicInteger requests = new AtomicInteger();

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) body.write(b, 0, n);
            }
            requests.incrementAndGet();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " (" + body.size() + " bytes) -> no rules");
            byte[] reply = "[]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("rule server stand-in on http://127.0.0.1:" + port + "/");
    }
}
