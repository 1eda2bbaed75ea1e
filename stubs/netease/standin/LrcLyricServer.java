package netease.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the online lyric service the lyric script (netease.lyric.NetEaseLyricScript) asks:
 * a small HTTP server on this machine's loopback address, on a free port, that answers from the
 * .lrc files in a folder. Each file is one song: its title and artist from its [ti:] and [ar:]
 * tags, else the title from the file name; its id is its place in the sorted file list, from 1.
 * <ul>
 * <li>POST /weapi/search/suggest/web and /weapi/cloudsearch/get/web, form field "params" = the
 * JSON {"s": "title-artist"} (see WyyParams): the songs whose title the query holds, as
 * {"result":{"songs":[{"id","name","artists"|"ar":[{"name"}]}]}}</li>
 * <li>GET /api/song/lyric?id=N: {"lrc":{"lyric": the file's text}}, 404 for an unknown id</li>
 * </ul>
 * Point the script at it with the setting AppSettings.KEY_LYRIC_SERVER = {@link #getBaseUrl()}.
 */
public class LrcLyricServer {

    private static final Pattern TAG = Pattern.compile("^\\[(ti|ar):(.*)]\\s*$", Pattern.MULTILINE);

    private final File folder;
    private final ServerSocket socket;
    private final Thread thread;

    private LrcLyricServer(File folder) throws IOException {
        this.folder = folder;
        this.socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        this.thread = new Thread(this::serve, "LrcLyricServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves the .lrc files of folder until {@link #stop()}. */
    public static LrcLyricServer start(File folder) throws IOException {
        return new LrcLyricServer(folder);
    }

    /** The address to put in the lyric server setting, e.g. http://127.0.0.1:PORT. */
    public String getBaseUrl() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException | JSONException e) {
                // a failed request or the socket closed by stop()
            }
        }
    }

    private void handle(Socket client) throws IOException, JSONException {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        int contentLength = 0;
        String header;
        while (!(header = readLine(in)).isEmpty()) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                contentLength = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = new byte[contentLength];
        for (int read = 0; read < contentLength; ) {
            int n = in.read(body, read, contentLength - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "/";
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        List<File> files = lrcFiles();
        if (path.equals("/weapi/search/suggest/web") || path.equals("/weapi/cloudsearch/get/web")) {
            String query = new JSONObject(formField(new String(body, StandardCharsets.UTF_8), "params")).getString("s");
            String artistsKey = path.contains("cloudsearch") ? "ar" : "artists";
            JSONArray songs = new JSONArray();
            for (int i = 0; i < files.size(); i++) {
                String[] song = titleAndArtist(files.get(i));
                // A song matches only when the query holds its whole title, case aside; the real
                // service ranks songs by relevance instead.
                if (!song[0].isEmpty() && query.toLowerCase(Locale.ROOT).contains(song[0].toLowerCase(Locale.ROOT))) {
                    songs.put(new JSONObject().put("id", i + 1).put("name", song[0])
                            .put(artistsKey, new JSONArray().put(new JSONObject().put("name", song[1]))));
                }
            }
            respond(client, 200, new JSONObject().put("code", 200)
                    .put("result", new JSONObject().put("songs", songs)).toString());
        } else if (path.equals("/api/song/lyric")) {
            int id = Integer.parseInt(formField(target.substring(target.indexOf('?') + 1), "id"));
            if (id >= 1 && id <= files.size()) {
                respond(client, 200, new JSONObject().put("code", 200)
                        .put("lrc", new JSONObject().put("lyric", read(files.get(id - 1)))).toString());
            } else {
                respond(client, 404, "{\"code\":404}");
            }
        } else {
            respond(client, 404, "{\"code\":404}");
        }
    }

    private List<File> lrcFiles() {
        File[] found = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".lrc"));
        List<File> files = new ArrayList<>(found == null ? new ArrayList<>() : Arrays.asList(found));
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    private static String[] titleAndArtist(File file) throws IOException {
        String name = file.getName();
        String[] song = {name.substring(0, name.length() - 4), ""};
        Matcher matcher = TAG.matcher(read(file));
        while (matcher.find()) {
            song[matcher.group(1).equals("ti") ? 0 : 1] = matcher.group(2).trim();
        }
        return song;
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        }
    }

    private static String formField(String form, String key) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static void respond(Socket client, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json"
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
