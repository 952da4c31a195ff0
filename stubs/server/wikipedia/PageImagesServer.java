// Stand-in for Wikipedia's page-images API (not reachable here): answers the picture lookup of Birthday.toEventWithImage
// and serves the pictures it names, from the placeholder pictures beside this file.
package wikipedia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static famousbirthdays.FamousBirthdaysServer.quote;

/**
 * GET /w/api.php?...&titles=TITLE gives {"query":{"pages":{"ID":{"pageid":ID,"ns":0,"title":TITLE,
 * "original":{"source":URL}}}}}, without "original" when the page has no picture; GET /images/NAME.png is that
 * picture. A page's picture is TITLE.png here, spaces as underscores. Anything else is 404.
 */
public final class PageImagesServer {

    private final ServerSocket socket;

    private PageImagesServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Serves on 127.0.0.1 at a free port. */
    public static PageImagesServer start() {
        try {
            PageImagesServer server = new PageImagesServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
            Thread accept = new Thread(server::serve, "page-images-server");
            accept.setDaemon(true);
            accept.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException closedOrBroken) {
                // the next accept tells whether the server is still open
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // the headers are not needed
        }
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        int version = requestLine == null ? -1 : requestLine.lastIndexOf(" HTTP/");
        if (version > 4 && requestLine.startsWith("GET ")) {
            String target = requestLine.substring(4, version);
            if (target.startsWith("/w/api.php?")) {
                String title = parameter(target.substring("/w/api.php?".length()), "titles");
                body = title == null ? null : pages(title).getBytes(StandardCharsets.UTF_8);
            } else if (target.startsWith("/images/")) {
                type = "image/png";
                body = picture(target.substring("/images/".length()));
            }
        }
        if (body == null) {
            type = "text/plain; charset=utf-8";
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        OutputStream out = client.getOutputStream();
        out.write(((type.startsWith("text/") ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The decoded value of a parameter of the query, or null; the value runs to the next '&'. */
    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private String pages(String title) throws IOException {
        String file = title.trim().replace(' ', '_') + ".png";
        int id = Math.abs(title.hashCode());
        String page = "\"pageid\":" + id + ",\"ns\":0,\"title\":" + quote(title);
        if (picture(file) != null) {
            page += ",\"original\":{\"source\":" + quote(url() + "/images/" + file) + "}";
        }
        return "{\"query\":{\"pages\":{\"" + id + "\":{" + page + "}}}}";
    }

    /** The picture of that file name beside this class, or null. */
    private static byte[] picture(String file) throws IOException {
        if (file.contains("/") || !file.endsWith(".png")) {
            return null;
        }
        try (InputStream in = PageImagesServer.class.getResourceAsStream(file)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
