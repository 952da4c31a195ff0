// Stand-in for Wikipedia's page-images API (not reachable here): answers the picture lookup of Birthday.toEventWithImage
// and serves the pictures it names, from the placeholder pictures beside this file.
package wikipedia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static famousbirthdays.FamousBirthdaysServer.quote;

/**
 * GET /w/api.php?...&titles=TITLE gives {"query":{"pages":{"ID":{"pageid":ID,"ns":0,"title":TITLE,
 * "original":{"source":URL}}}}}, without "original" when the page has no picture; GET /images/NAME.png is that
 * picture. A page's picture is TITLE.png here, spaces as underscores. Anything else is 404.
 */
public final class PageImagesServer {

    private final HttpServer server;

    private PageImagesServer(HttpServer server) {
        this.server = server;
    }

    /** Serves on 127.0.0.1 at a free port. */
    public static PageImagesServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            PageImagesServer pages = new PageImagesServer(http);
            http.createContext("/w/api.php", pages::handle);
            http.createContext("/images/", pages::handle);
            http.start();
            return pages;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.equals("/w/api.php")) {
                String title = parameter(exchange.getRequestURI().getRawQuery(), "titles");
                body = title == null ? null : pages(title).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "image/png";
                body = picture(path.substring("/images/".length()));
            }
        }
        if (body == null) {
            type = "text/plain; charset=utf-8";
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(type.startsWith("text/") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The decoded value of a parameter of the query, or null; the value runs to the next '&'. */
    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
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
