// Stand-in server for the app's backend, YouTube Data API v3, SoundCloud and DailyMotion, on loopback only.
// Paths under baseUrl() = http://<loopback>:<port>/ (answers built by Catalogue from catalogue.json):
//   POST api/<call>   the backend, form or JSON body, username+password checked (401 otherwise):
//        getAppUpdateInfo, getHomeData, getAudioList, getWallpapers, getPdfList, getSubCategories,
//        fetchPanels, fetchNews, sendFeedback, requestApiKey, reportError
//   GET  youtube/v3/search?q=&maxResults=&key=[&pageToken=]
//   GET  youtube/v3/playlistItems?playlistId=&maxResults=&key=[&pageToken=]
//   GET  soundcloud/tracks?client_id=&q=&limit=     GET soundcloud/playlists/<id>?client_id=&limit=
//   GET  dailymotion/videos?search=&limit=
//   GET  images/<name> (placeholder PNG), pdfs/<name> (placeholder PDF), audio/<name> and
//        soundcloud/tracks/<id>/stream (short WAV tone): names in the catalogue, else 404
//   GET  stub/feedback, stub/errors, stub/keys (stored reports, JSON arrays)
//   POST stub/upgrade (packageName, updateStatus, title, message, url), stub/quota (key, remaining),
//        stub/maintenance (on=true|false: every api/* call answers the JSON text "Server under maintenance")
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

    public static final String DEFAULT_CATALOGUE = "stubs/server/catalogue.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;
    private final String baseUrl;

    private StubServer(HttpServer server, ExecutorService executor, Catalogue catalogue, String baseUrl) {
        this.server = server;
        this.executor = executor;
        this.catalogue = catalogue;
        this.baseUrl = baseUrl;
    }

    // Starts the server on the loopback port (0 picks a free one); cataloguePath null means DEFAULT_CATALOGUE.
    public static StubServer start(int port, String cataloguePath) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        byte[] text = Files.readAllBytes(Paths.get(cataloguePath == null ? DEFAULT_CATALOGUE : cataloguePath));
        ExecutorService executor = Executors.newFixedThreadPool(4);
        final StubServer stub = new StubServer(http, executor, new Catalogue(new String(text, Catalogue.UTF8), base), base);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String youtubeBaseUrl() {
        return baseUrl + "youtube/v3/";
    }

    public String soundCloudBaseUrl() {
        return baseUrl + "soundcloud/";
    }

    public String dailyMotionBaseUrl() {
        return baseUrl + "dailymotion/";
    }

    // The catalogue's first (valid) YouTube API key.
    public String youtubeKey() {
        return catalogue.youtubeKey();
    }

    public String soundCloudClientId() {
        return catalogue.soundCloudClientId();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("Stand-in server at " + stub.baseUrl() + " (YouTube key " + stub.youtubeKey()
                + ", SoundCloud client id " + stub.soundCloudClientId() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        Catalogue.Reply reply;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("api/")) {
                reply = method.equals("POST") ? catalogue.backend(path.substring(4), readBody(exchange, params))
                        : Catalogue.Reply.text(405, "POST only");
            } else if (path.startsWith("youtube/v3/")) {
                reply = catalogue.youtube(path.substring(11), params);
            } else if (path.startsWith("soundcloud/")) {
                reply = catalogue.soundCloud(path.substring(11), params);
            } else if (path.startsWith("dailymotion/")) {
                reply = catalogue.dailyMotion(path.substring(12), params);
            } else if (path.startsWith("images/") && catalogue.hasImage(path.substring(7))) {
                reply = new Catalogue.Reply(200, "image/png", png(path.substring(7)));
            } else if (path.startsWith("pdfs/") && catalogue.hasPdf(path.substring(5))) {
                reply = new Catalogue.Reply(200, "application/pdf", pdf(path.substring(5)));
            } else if (path.startsWith("audio/") && catalogue.hasAudio(path.substring(6))) {
                reply = new Catalogue.Reply(200, "audio/wav", wav(path.substring(6)));
            } else if (path.startsWith("stub/")) {
                reply = catalogue.hook(method, path.substring(5), readBody(exchange, params));
            } else {
                reply = Catalogue.Reply.text(404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            reply = Catalogue.Reply.text(400, "Bad request: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // Adds the request body's fields (JSON object or form) to the query parameters.
    private static Map<String, String> readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), Catalogue.UTF8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            JsonObject json = new com.google.gson.Gson().fromJson(body, JsonObject.class);
            for (Map.Entry<String, JsonElement> field : json.entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    params.put(field.getKey(), field.getValue().getAsString());
                }
            }
        } else {
            params.putAll(parseForm(body));
        }
        return params;
    }

    private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    // A 64x64 PNG of one colour taken from the name.
    static byte[] png(String name) throws IOException {
        int[] pixels = new int[64 * 64];
        // Each pixel takes the name's String.hashCode as its RGB value, so a name always gets the
        // same flat colour; the real services send the actual image.
        Arrays.fill(pixels, name.hashCode());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // A 0.1 s WAV (8 kHz, 8-bit mono) of a square tone whose pitch comes from the name.
    static byte[] wav(String name) {
        // The square wave's period is 8 to 31 samples from the name's hash, e.g. 16 samples gives
        // 8000 / 16 = 500 Hz, in place of any real recording.
        int rate = 8000, samples = 800, period = 8 + ((name.hashCode() & 0x7FFFFFFF) % 24);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(Catalogue.UTF8)).putInt(36 + samples).put("WAVEfmt ".getBytes(Catalogue.UTF8));
        wav.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        wav.put("data".getBytes(Catalogue.UTF8)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (i % period < period / 2 ? 160 : 96));
        }
        return wav.array();
    }

    // A one-page PDF that shows the file name.
    static byte[] pdf(String name) {
        // Only the name is drawn, with parentheses and backslashes removed so it stays a valid PDF
        // string, in place of the catalogued document.
        String text = "BT /F1 18 Tf 20 100 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(Charset.forName("US-ASCII"));
    }
}
