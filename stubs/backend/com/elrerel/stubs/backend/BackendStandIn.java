// Stand-in for the app's backend server (requestHandler.php), written for this project. It runs
// in-process for tests and the launcher, serves HTTPS on 127.0.0.1:443 and does the backend's
// work itself, from a catalogue JSON file and what it is sent.
package com.elrerel.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in. Start it with {@link #start(File, File)}, stop it with {@link #stop()}.
 * <p>
 * Catalogue layout (one JSON object):
 * <ul>
 * <li>"instellingen": the settings object answered to ACTIE_HAAL_INSTELLINGEN (an error without it);</li>
 * <li>"formaten", "teksten", "verzendkosten", "enveloppen", "reclames", "vestigingen", "staffels",
 * "vertalingen": the arrays answered to the eight ACTIE_HAAL_* fetches;</li>
 * <li>"bestellingen" (optional): {snappic_bestellingid: status} of the orders known at start;</li>
 * <li>"afbeeldingen" (optional): {url path: file relative to the catalogue's folder} served by
 * GET.</li>
 * </ul>
 * Requests: POST {@link #PATH}, multipart/form-data, field "actions" = the action tag. Reply:
 * {"acties":[{"actie":TAG,"status":"ok" or an error word,"data":...}]}.
 */
public class BackendStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 443;
    public static final String PATH = "/appdata/requestHandler.php";

    /** The upload map key that holds the stored file's absolute path (instead of the Base64 text). */
    public static final String UPLOAD_FILE_KEY = "afbeelding";
    /** The upload map key that holds the file name the request gave. */
    public static final String UPLOAD_FILENAME_KEY = "afbeelding_filename";

    private static final String[][] LIJSTEN = {
            {"ACTIE_HAAL_FORMATEN", "formaten"},
            {"ACTIE_HAAL_TEKSTEN", "teksten"},
            {"ACTIE_HAAL_VERZENDKOSTEN", "verzendkosten"},
            {"ACTIE_HAAL_ENVELOPPEN", "enveloppen"},
            {"ACTIE_HAAL_RECLAMES", "reclames"},
            {"ACTIE_HAAL_VESTIGINGEN", "vestigingen"},
            {"ACTIE_HAAL_STAFFELS", "staffels"},
            {"ACTIE_HAAL_VERTALINGEN", "vertalingen"},
    };

    private static final Pattern BASE64 = Pattern.compile("[A-Za-z0-9+/]*={0,2}");

    private final JSONObject catalogue;
    private final File catalogueDir;
    private final File storageDir;
    private HttpsServer server;
    private ExecutorService executor;
    private final boolean verbose = Boolean.getBoolean("stub.verbose");

    // all state below is guarded by "this"
    private final Map<String, String> orderStatuses = new LinkedHashMap<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final Map<String, JSONArray> ansichtkaartData = new LinkedHashMap<>();
    private final Map<String, JSONArray> wanddecoratieRegels = new LinkedHashMap<>();
    private final List<String> pushDeviceIds = new ArrayList<>();
    private final Map<String, Integer> actionCounts = new LinkedHashMap<>();
    private final Map<String, Integer> getCounts = new LinkedHashMap<>();
    private int volgendVeldid = 1;
    private int volgendUpload = 1;

    private BackendStandIn(JSONObject catalogue, File catalogueDir, File storageDir) {
        this.catalogue = catalogue;
        this.catalogueDir = catalogueDir;
        this.storageDir = storageDir;
        JSONObject bestellingen = catalogue.optJSONObject("bestellingen");
        if (bestellingen != null) {
            for (Iterator<String> it = bestellingen.keys(); it.hasNext(); ) {
                String id = it.next();
                orderStatuses.put(id, bestellingen.optString(id));
            }
        }
    }

    /**
     * Reads the catalogue, makes storageDir when missing and starts serving on 127.0.0.1:443 with
     * the keystore named by the system properties stub.keystore / stub.keystore.password.
     */
    public static BackendStandIn start(File catalogueJson, File storageDir) {
        try {
            String text = new String(Files.readAllBytes(catalogueJson.toPath()), StandardCharsets.UTF_8);
            JSONObject catalogue = new JSONObject(text);
            File dir = catalogueJson.getAbsoluteFile().getParentFile();
            if (!storageDir.isDirectory() && !storageDir.mkdirs()) {
                throw new IOException("cannot make " + storageDir);
            }
            BackendStandIn standIn = new BackendStandIn(catalogue, dir, storageDir);
            standIn.listen();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("catalogue " + catalogueJson + " is no JSON object", e);
        }
    }

    private void listen() throws IOException {
        String keystore = System.getProperty("stub.keystore");
        String password = System.getProperty("stub.keystore.password");
        if (keystore == null || password == null) {
            throw new IllegalStateException("system properties stub.keystore and stub.keystore.password are not set (surefire's argLine sets them)");
        }
        SSLContext ssl;
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load keystore " + keystore, e);
        }
        server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "BackendStandIn");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on https://" + HOST + ":" + PORT);
    }

    /** Stops serving (at once) and frees the port. */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
    }

    // ------------------------------------------------------------------ seeding and test knobs

    /** Makes the order known (or changes its status). */
    public synchronized void setOrderStatus(String snappicBestellingid, String status) {
        orderStatuses.put(snappicBestellingid, status);
    }

    // ------------------------------------------------------------------ read accessors

    /** The status of an order, or null when the order is unknown. */
    public synchronized String getOrderStatus(String snappicBestellingid) {
        return orderStatuses.get(snappicBestellingid);
    }

    /**
     * The accepted uploads, in arrival order: each is a copy of the request's form fields, with
     * "afbeelding" holding the stored file's absolute path and "afbeelding_filename" the file name
     * that was sent.
     */
    public synchronized List<Map<String, String>> getUploads() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> upload : uploads) {
            copy.add(new LinkedHashMap<>(upload));
        }
        return copy;
    }

    /**
     * Every POST received, in arrival order: its form fields (a file part's value replaced by its
     * size as "&lt;n bytes&gt;").
     */
    public synchronized List<Map<String, String>> getRequests() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> request : requests) {
            copy.add(new LinkedHashMap<>(request));
        }
        return copy;
    }

    /** The cards stored by ACTIE_PLAATS_ANSICHTKAARTDATA for the order (a copy), or null. */
    public synchronized JSONArray getAnsichtkaartData(String snappicBestellingid) {
        JSONArray data = ansichtkaartData.get(snappicBestellingid);
        return data == null ? null : copy(data);
    }

    /**
     * The rows stored by ACTIE_PLAATS_WANDDECORATIEDATA for the order (a copy, each row with the
     * "veldid" it was given), or null.
     */
    public synchronized JSONArray getWanddecoratieRegels(String snappicBestellingid) {
        JSONArray data = wanddecoratieRegels.get(snappicBestellingid);
        return data == null ? null : copy(data);
    }

    /** The device ids sent by ACTIE_UPDATE_PUSH, in arrival order. */
    public synchronized List<String> getPushDeviceIds() {
        return new ArrayList<>(pushDeviceIds);
    }

    /** How many times the action was asked (any status). */
    public synchronized int getRequestCount(String action) {
        Integer count = actionCounts.get(action);
        return count == null ? 0 : count;
    }

    /** A copy of all action counts. */
    public synchronized Map<String, Integer> getRequestCounts() {
        return new LinkedHashMap<>(actionCounts);
    }

    /** How many GETs asked for the path (served or not). */
    public synchronized int getGetCount(String path) {
        Integer count = getCounts.get(path);
        return count == null ? 0 : count;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("POST".equals(method) && PATH.equals(path)) {
                String reply = handlePost(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                handleGet(exchange, path);
            } else {
                log(method + " " + path + " -> 404");
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void handleGet(HttpExchange exchange, String path) throws IOException {
        synchronized (this) {
            getCounts.merge(path, 1, Integer::sum);
        }
        byte[] bytes = null;
        JSONObject afbeeldingen = catalogue.optJSONObject("afbeeldingen");
        if (afbeeldingen != null) {
            String bron = afbeeldingen.optString(path, null);
            if (bron == null && path.startsWith("/")) {
                bron = afbeeldingen.optString(path.substring(1), null);
            }
            if (bron != null) {
                File file = new File(bron);
                if (!file.isAbsolute()) {
                    file = new File(catalogueDir, bron);
                }
                if (file.isFile()) {
                    bytes = Files.readAllBytes(file.toPath());
                }
            }
        }
        if (bytes == null) {
            log("GET " + path + " -> 404");
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
        } else {
            log("GET " + path + " -> " + bytes.length + " bytes");
            send(exchange, 200, contentType(path), bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!head && bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ actions

    private String handlePost(String contentType, byte[] body) {
        Map<String, Part> parts = parseForm(contentType, body);
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            Part part = e.getValue();
            fields.put(e.getKey(), part.filename != null ? "<" + part.value.length + " bytes>" : part.text());
        }
        synchronized (this) {
            requests.add(fields);
        }
        Part actionsPart = parts.get("actions");
        String actions = actionsPart == null ? "" : actionsPart.text().trim();

        JSONArray acties = new JSONArray();
        for (String action : actions.split(",")) {
            action = action.trim();
            if (action.isEmpty()) {
                continue;
            }
            JSONObject actie = new JSONObject();
            put(actie, "actie", action);
            synchronized (this) {
                actionCounts.merge(action, 1, Integer::sum);
            }
            Antwoord antwoord = doAction(action, parts);
            put(actie, "status", antwoord.status);
            if (antwoord.data != null) {
                put(actie, "data", antwoord.data);
            }
            acties.put(actie);
            log(action + " -> " + antwoord.status);
        }
        if (acties.length() == 0) {
            log("POST without actions -> onbekend");
            JSONObject actie = new JSONObject();
            put(actie, "actie", actions);
            put(actie, "status", "onbekend");
            acties.put(actie);
        }
        JSONObject reply = new JSONObject();
        put(reply, "acties", acties);
        return asciiJson(reply.toString());
    }

    private Antwoord doAction(String action, Map<String, Part> parts) {
        if (action.equals("ACTIE_HAAL_INSTELLINGEN")) {
            JSONObject instellingen = catalogue.optJSONObject("instellingen");
            return instellingen != null ? ok(instellingen) : error();
        }
        for (String[] lijst : LIJSTEN) {
            if (lijst[0].equals(action)) {
                JSONArray data = catalogue.optJSONArray(lijst[1]);
                return ok(data != null ? data : new JSONArray());
            }
        }
        switch (action) {
            case "ACTIE_HAAL_STATUS_BESTELLING":
                return haalStatus(text(parts, "snappic_bestellingid"));
            case "ACTIE_UPDATE_STATUS_BESTELLING":
                return updateStatus(text(parts, "snappic_bestellingid"), text(parts, "status"));
            case "ACTIE_UPLOAD_FOTO_VOLLEDIGE_RESOLUTIE":
            case "ACTIE_UPLOAD_ANSICHTKAART_FOTO_VOLLEDIGE_RESOLUTIE":
            case "ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE":
                return upload(action, parts);
            case "ACTIE_PLAATS_ANSICHTKAARTDATA":
                return plaatsAnsichtkaartData(text(parts, "snappic_bestellingid"), text(parts, "ansichtkaarten"));
            case "ACTIE_PLAATS_WANDDECORATIEDATA":
                return plaatsWanddecoratieData(text(parts, "snappic_bestellingid"), text(parts, "wanddecoratieregels"));
            case "ACTIE_UPDATE_PUSH":
                return updatePush(text(parts, "deviceid"));
            default:
                return new Antwoord("onbekend", null);
        }
    }

    private synchronized Antwoord haalStatus(String id) {
        String status = id == null ? null : orderStatuses.get(id);
        if (status == null) {
            return new Antwoord("onbekend", null);
        }
        return ok(orderPair(id, status));
    }

    private synchronized Antwoord updateStatus(String id, String status) {
        if (id == null || !orderStatuses.containsKey(id) || status == null || status.isEmpty()) {
            return error();
        }
        orderStatuses.put(id, status);
        return ok(orderPair(id, status));
    }

    private Antwoord upload(String action, Map<String, Part> parts) {
        String id = text(parts, "snappic_bestellingid");
        Integer fotoid = toInt(text(parts, "fotoid"));
        Part afbeelding = parts.get("afbeelding");
        boolean wanddecoratie = action.equals("ACTIE_UPLOAD_WANDDECORATIE_FOTO_VOLLEDIGE_RESOLUTIE");
        Integer veldid = wanddecoratie ? toInt(text(parts, "wanddecoratieregelveldid")) : null;
        synchronized (this) {
            if (id == null || !orderStatuses.containsKey(id)) {
                return error();
            }
        }
        if (fotoid == null || afbeelding == null || (wanddecoratie && veldid == null)) {
            return error();
        }
        byte[] bytes = afbeelding.value;
        if ("true".equalsIgnoreCase(text(parts, "metbase64encoding"))) {
            bytes = decodeBase64(afbeelding.text());
        }
        if (bytes == null || bytes.length == 0) {
            return error();
        }

        Map<String, String> upload = new LinkedHashMap<>();
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (!e.getKey().equals("afbeelding")) {
                upload.put(e.getKey(), e.getValue().text());
            }
        }
        synchronized (this) {
            File dir = new File(new File(storageDir, "uploads"), veilig(id));
            String naam = afbeelding.filename == null || afbeelding.filename.isEmpty() ? "afbeelding" : afbeelding.filename;
            File file = new File(dir, (volgendUpload++) + "_" + veilig(naam));
            try {
                Files.createDirectories(dir.toPath());
                Files.write(file.toPath(), bytes);
            } catch (IOException e) {
                e.printStackTrace();
                return error();
            }
            upload.put(UPLOAD_FILE_KEY, file.getAbsolutePath());
            upload.put(UPLOAD_FILENAME_KEY, afbeelding.filename == null ? "" : afbeelding.filename);
            uploads.add(upload);
        }
        JSONObject data = new JSONObject();
        put(data, "fotoid", fotoid);
        if (wanddecoratie) {
            put(data, "snappic_bestellingid", id);
            put(data, "wanddecoratieregelveldid", veldid);
        }
        return ok(data);
    }

    private synchronized Antwoord plaatsAnsichtkaartData(String id, String kaarten) {
        JSONArray array = toArray(kaarten);
        if (id == null || !orderStatuses.containsKey(id) || array == null) {
            return error();
        }
        ansichtkaartData.put(id, array);
        JSONObject data = new JSONObject();
        put(data, "snappic_bestellingid", id);
        return ok(data);
    }

    private synchronized Antwoord plaatsWanddecoratieData(String id, String regels) {
        JSONArray array = toArray(regels);
        if (id == null || !orderStatuses.containsKey(id) || array == null) {
            return error();
        }
        JSONArray paren = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            JSONObject regel = array.optJSONObject(i);
            if (regel == null || !regel.has("appid")) {
                continue;
            }
            int veldid = volgendVeldid++;
            put(regel, "veldid", veldid);
            JSONObject paar = new JSONObject();
            put(paar, "appid", regel.opt("appid"));
            put(paar, "veldid", veldid);
            paren.put(paar);
        }
        wanddecoratieRegels.put(id, array);
        JSONObject data = new JSONObject();
        put(data, "snappic_bestellingid", id);
        put(data, "appidveldid", paren);
        return ok(data);
    }

    private synchronized Antwoord updatePush(String deviceid) {
        if (deviceid == null || deviceid.isEmpty()) {
            return error();
        }
        pushDeviceIds.add(deviceid);
        return new Antwoord("ok", null);
    }

    // ------------------------------------------------------------------ helpers

    private static final class Antwoord {
        final String status;
        final Object data;

        Antwoord(String status, Object data) {
            this.status = status;
            this.data = data;
        }
    }

    private static Antwoord ok(Object data) {
        return new Antwoord("ok", data);
    }

    private static Antwoord error() {
        return new Antwoord("error", null);
    }

    private static JSONObject orderPair(String id, String status) {
        JSONObject data = new JSONObject();
        put(data, "snappic_bestellingid", id);
        put(data, "status", status);
        return data;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONArray copy(JSONArray array) {
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray toArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Integer toInt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String text(Map<String, Part> parts, String name) {
        Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    /** Base64 as Android's Base64.DEFAULT writes it (with line breaks); null when not Base64. */
    private static byte[] decodeBase64(String text) {
        String schoon = text.replaceAll("\\s", "");
        if (schoon.isEmpty() || schoon.length() % 4 != 0 || !BASE64.matcher(schoon).matches()) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(schoon);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String veilig(String naam) {
        return naam.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Escapes every non-ASCII character, so a reader that takes bytes as chars gets it right. */
    private static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void log(String message) {
        if (verbose) {
            System.out.println("[BackendStandIn] " + message);
        }
    }

    // ------------------------------------------------------------------ form parsing

    private static final class Part {
        final byte[] value;
        final String filename;

        Part(byte[] value, String filename) {
            this.value = value;
            this.filename = filename;
        }

        String text() {
            return new String(value, StandardCharsets.UTF_8);
        }
    }

    /**
     * Parses multipart/form-data by its boundary (the parts' own Content-Length headers are not
     * trusted: the app counts chars, not bytes), or a urlencoded body. A name given twice keeps
     * the last value.
     */
    static Map<String, Part> parseForm(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = contentType == null ? null : parameter(contentType, "boundary");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary != null) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos;
            if (startsWith(body, 0, delimiter)) {
                pos = 0;
            } else {
                pos = indexOf(body, crlfDelimiter, 0);
                if (pos < 0) {
                    return parts;
                }
                pos += 2;
            }
            while (true) {
                pos += delimiter.length;
                if (startsWith(body, pos, "--".getBytes(StandardCharsets.ISO_8859_1))) {
                    break;
                }
                int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
                if (lineEnd < 0) {
                    break;
                }
                int start = lineEnd + 2;
                int next = indexOf(body, crlfDelimiter, start);
                int end = next < 0 ? body.length : next;
                addPart(parts, body, start, end);
                if (next < 0) {
                    break;
                }
                pos = next + 2;
            }
        } else {
            String form = new String(body, StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                parts.put(name, new Part(value.getBytes(StandardCharsets.UTF_8), null));
            }
        }
        return parts;
    }

    private static void addPart(Map<String, Part> parts, byte[] body, int start, int end) {
        byte[] crlfcrlf = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headersEnd;
        int valueStart;
        if (startsWith(body, start, "\r\n".getBytes(StandardCharsets.ISO_8859_1))) {
            headersEnd = start;
            valueStart = start + 2;
        } else {
            headersEnd = indexOf(body, crlfcrlf, start);
            if (headersEnd < 0 || headersEnd > end) {
                return;
            }
            valueStart = headersEnd + 4;
        }
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        for (String header : headers.split("\r\n")) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                String disposition = header.substring(colon + 1);
                name = parameter(disposition, "name");
                filename = parameter(disposition, "filename");
            }
        }
        if (name == null) {
            return;
        }
        byte[] value = new byte[Math.max(0, end - valueStart)];
        System.arraycopy(body, valueStart, value, 0, value.length);
        parts.put(name, new Part(value, filename));
    }

    /** The value of a ;-separated header parameter (quotes removed), or null. */
    private static String parameter(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static boolean startsWith(byte[] data, int from, byte[] prefix) {
        if (from < 0 || from + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[from + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return "BackendStandIn" + getRequestCounts();
    }
}
