package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the web image search that InternetArtWorkActivity reads (a Google image search
 * page), which can't be had here. A small HTTP server on this machine's loopback address: any
 * request under /search answers with the pictures of the folder it is given, each as one
 * {@code <div class="rg_meta notranslate">{"ou":"<picture address>"}</div>}, the form the activity
 * parses; /images/<name> serves that picture. Point the activity at it with the preference
 * "artwork_search_url" set to {@link #searchUrl()}.
 */
public final class ImageSearchServer {

    private final HttpServer server;
    private final File folder;
    private final String base;

    /** Starts serving the pictures of the folder on a free port. */
    public ImageSearchServer(File folder) throws IOException {
        this.folder = folder;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        server.createContext("/search", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The search address to which the activity appends its query. */
    public String searchUrl() {
        return base + "/search?q=";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The query is ignored: every picture in the folder comes back, sorted by name, whatever was
     * searched for, unlike a real image search.
     */
    private void search(HttpExchange exchange) throws IOException {
        StringBuilder page = new StringBuilder("<html><body>");
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            page.append("<div class=\"rg_meta notranslate\">{\"ou\":\"").append(base).append("/images/")
                    .append(name).append("\"}</div>");
        }
        page.append("</body></html>");
        send(exchange, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/images/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/" + (file.getName().endsWith(".png") ? "png" : "jpeg"), Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
