// Stand-in for the SDK's config server (credentials, stat, Personagraph and log uploads, test
// images). It serves the code's own host names once the JVM's hosts file points them at this
// machine; see the README.
package com.galnelix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a credentials request with the section for the request's Basic-auth key in the config
 * folder's JSON files
 * plus "status":"ok", or {"status":"secret mismatch"} for an unknown key; stat, Personagraph and
 * log uploads with 200; the test images with solid-colour PNGs. Prints one line per request.
 */
public final class ConfigServer {

    private static final Pattern IMAGE = Pattern.compile("/app/images/test/(\\w+)_(\\d+)x(\\d+)\\.png");

    private static ConfigServer shared;

    private final File config;
    private final HttpsServer https;
    private final HttpServer http;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Serves HTTPS on 443 and HTTP on 80 at the given address, with the key store's certificate.
     */
    public ConfigServer(InetAddress address, File config, File keyStore, String password) throws Exception {
        this.config = config;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /**
     * The server that a test run shares, started once from the properties stub.address,
     * stub.config and stub.keystore (password changeit).
     */
    public static synchronized ConfigServer shared() throws Exception {
        if (shared == null) {
            shared = new ConfigServer(InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")),
                    new File(System.getProperty("stub.config")), new File(System.getProperty("stub.keystore")), "changeit");
        }
        return shared;
    }

    /** Stops listening; a later shared() starts a new server. */
    public static synchronized void stopShared() {
        if (shared != null) {
            shared.stop();
            shared = null;
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
    }

    /** Every request so far, as "METHOD path?query body". */
    public List<String> requests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body;
        System.out.println("config-server: " + line);
        requests.add(line);

        String path = exchange.getRequestURI().getPath();
        Matcher image = IMAGE.matcher(path);
        try {
            if (path.equals("/sdk/v3/credentials")) {
                answer(exchange, 200, "application/json", credentials(exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/sdk/v3/stat") || path.equals("/sdk/v3/log")) {
                answer(exchange, 200, "text/plain", new byte[0]);
            } else if (image.matches()) {
                // Not "image/png": on a desktop JVM URL.getContent() would turn that into an AWT
                // image source, where Android hands the SDK an InputStream.
                answer(exchange, 200, "application/octet-stream",
                        png(image.group(1), Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3))));
            } else {
                answer(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            answer(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private String credentials(HttpExchange exchange) throws IOException, JSONException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String key = auth == null || !auth.startsWith("Basic ") ? ""
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        JSONObject sections = null;
        for (File file : config.listFiles((dir, name) -> name.endsWith(".json"))) {
            JSONObject keys = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            sections = keys.has(key) ? keys.getJSONObject(key) : sections;
        }
        if (sections == null) {
            return new JSONObject().put("status", "secret mismatch").toString();
        }
        return sections.put("status", "ok").toString();
    }

    /** A solid PNG of the given size, its colour picked by the image's name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        Color color = name.equals("image") ? Color.BLUE : name.equals("video") ? Color.MAGENTA
                : name.equals("rewarded") ? Color.ORANGE : Color.GRAY;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: ConfigServer [address [config folder [keystore.p12 password]]]. */
    public static void main(String[] args) throws Exception {
        new ConfigServer(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"),
                new File(args.length > 1 ? args[1] : "stubs/config"),
                new File(args.length > 2 ? args[2] : "stubs/server.p12"), args.length > 3 ? args[3] : "changeit");
    }
}
