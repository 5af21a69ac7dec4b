/*
 * Stand-in for the app's backend, which cannot be had here. Run it as
 *     java stubs/Backend.java [port] [data folder]
 * (port 18080 and stubs/backend by default). It listens on localhost only and prints one line for
 * each request it handles.
 *
 * - GET /config: the config for the "token" parameter (configs/anonymous.json without one,
 *   configs/<token>.json for a known token, 403 for an unknown one). ${BASE} in a config becomes
 *   this server's URL and ${SHA1:path} the SHA-1 of that file. The ETag is the SHA-1 of the body,
 *   If-None-Match with it gets 304, and x-amz-meta-signature carries the Base64 SHA1withRSA
 *   signature of the body, made with signing.key (PKCS#8) that res/raw/sign certifies.
 * - GET /sync/status: records the sync status.
 * - POST /alarm (header token) and POST /logging: record the JSON body; 400 unless it is an object.
 * - PUT and DELETE /geofence/<placeId> (header token): record presence. PUT answers whether the
 *   token's config changed since its last presence report.
 * - PUT /aphis/devices: records the device.
 * - GET of any other path: the file below resources/ (resource files, pages).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Pattern SHA1_PLACEHOLDER = Pattern.compile("\\$\\{SHA1:([^}]+)\\}");

    private final Path dataDir;
    private final PrivateKey signingKey;
    private final Map<String, String> lastReportedETags = new HashMap<>();
    private HttpServer server;
    private String base;

    public Backend(Path dataDir) throws Exception {
        this.dataDir = dataDir;
        byte[] key = Files.readAllBytes(dataDir.resolve("signing.key"));
        this.signingKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/backend");
        Backend backend = new Backend(data);
        backend.start(port);
        System.out.println("Backend stand-in listening on " + backend.getBaseUrl());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String token = exchange.getRequestHeaders().getFirst("token");
        byte[] requestBody = exchange.getRequestBody().readAllBytes();
        String note = "";
        int status;
        try {
            if (method.equals("GET") && path.equals("/config")) {
                status = serveConfig(exchange, query.get("token"));
                note = "token=" + query.get("token");
            } else if (method.equals("GET") && path.equals("/sync/status")) {
                status = send(exchange, 200, "text/plain", new byte[0]);
                note = "status=" + query.get("status") + " uuid=" + query.get("uuid");
            } else if (method.equals("POST") && (path.equals("/alarm") || path.equals("/logging"))) {
                String body = new String(requestBody, StandardCharsets.UTF_8).trim();
                boolean isObject = body.startsWith("{") && body.endsWith("}");
                status = send(exchange, isObject ? 200 : 400, "text/plain", new byte[0]);
                note = "token=" + token + " " + body;
            } else if (path.startsWith("/geofence/") && (method.equals("PUT") || method.equals("DELETE"))) {
                String placeId = path.substring("/geofence/".length());
                if (method.equals("PUT")) {
                    boolean changed = configChangedSinceLastReport(token);
                    status = send(exchange, 200, "application/json",
                            ("{\"ContentUpdateRequired\": " + changed + "}").getBytes(StandardCharsets.UTF_8));
                    note = "enter place=" + placeId + " token=" + token + " ContentUpdateRequired=" + changed;
                } else {
                    status = send(exchange, 200, "text/plain", new byte[0]);
                    note = "exit place=" + placeId + " token=" + token;
                }
            } else if (method.equals("PUT") && path.equals("/aphis/devices")) {
                status = send(exchange, 200, "application/json", new byte[0]);
                note = new String(requestBody, StandardCharsets.UTF_8);
            } else if (method.equals("GET")) {
                status = serveFile(exchange, path);
            } else {
                status = send(exchange, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            status = send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            note = String.valueOf(e);
        }
        System.out.println(method + " " + path + " -> " + status + (note.isEmpty() ? "" : " " + note));
    }

    private int serveConfig(HttpExchange exchange, String token) throws Exception {
        byte[] body = renderConfig(token);
        if (body == null) {
            return send(exchange, 403, "text/plain", new byte[0]);
        }
        String etag = "\"" + sha1(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return 304;
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signingKey);
        signature.update(body);
        exchange.getResponseHeaders().set("x-amz-meta-signature", Base64.getEncoder().encodeToString(signature.sign()));
        return send(exchange, 200, "application/json; charset=utf-8", body);
    }

    /** The config for the token as served, or null for an unknown token. */
    private byte[] renderConfig(String token) throws Exception {
        String name = token == null || token.isEmpty() ? "anonymous" : token;
        Path file = dataDir.resolve("configs").resolve(name + ".json").normalize();
        if (!name.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(file)) {
            return null;
        }
        String text = Files.readString(file).replace("${BASE}", base);
        Matcher matcher = SHA1_PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            Path resource = resource(matcher.group(1));
            matcher.appendReplacement(out, resource == null ? "missing" : sha1(Files.readAllBytes(resource)));
        }
        matcher.appendTail(out);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private synchronized boolean configChangedSinceLastReport(String token) throws Exception {
        byte[] config = renderConfig(token);
        String etag = config == null ? null : sha1(config);
        String key = token == null ? "" : token;
        boolean known = lastReportedETags.containsKey(key);
        String previous = lastReportedETags.put(key, etag);
        return known && !java.util.Objects.equals(previous, etag);
    }

    private int serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = resource(path);
        if (file == null) {
            return send(exchange, 404, "text/plain", new byte[0]);
        }
        String type = Files.probeContentType(file);
        return send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** The file below resources/ for the path, or null when there is none or it lies outside. */
    private Path resource(String path) {
        Path root = dataDir.resolve("resources").toAbsolutePath().normalize();
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return file.startsWith(root) && Files.isRegularFile(file) ? file : null;
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
        return status;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
