// Local stand-in for the servers the app talks to, which can't be had here. It binds only 127.0.0.1 and
// answers from the data files in stubs/server/data, keeping the forms it is sent (received()):
// - HTTPS on 443 for the recommended-apps host of ApiConstants (the runs map that name to 127.0.0.1, see
//   build/stub-tls.sh): GET of the data files (the apps JSON, its icons);
// - HTTP on 8080 for calvizo.sds (manifest R2_SDS_SERVER_URL http://localhost:8080/sds) and the web pages:
//   GET /sds/application/ gives the version entries of data/sds/application.json and those of its notices
//   that are in term now and whose version_from..version_to holds the asked versionName; POST /sds/opinion/
//   and /sds/report/ keep the form and answer an SDS status (NG when appIdText, appKey or the opinion or
//   stack trace is missing); any other GET serves the data file of its path ("dir/" is dir/index.html).
// Tests call start() in @Before, once Robolectric has installed Conscrypt (the HTTPS side must run on it there),
// and stop() after; main() runs it alone (root for port 443) until the process ends.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final int HTTP_PORT = 8080;
    public static final int HTTPS_PORT = 443;
    private static final String PASSWORD = "changeit";
    private static final String TERM_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final File data;
    private final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    private StubServer(File data) {
        this.data = data;
    }

    /** Starts on the data files named by -Dstub.data (default stubs/server/data). */
    public static StubServer start() throws Exception {
        return start(new File(System.getProperty("stub.data", "stubs/server/data")));
    }

    public static StubServer start(File data) throws Exception {
        StubServer server = new StubServer(data);
        InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        server.http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
        server.http.createContext("/", server::handle);
        server.https = HttpsServer.create(new InetSocketAddress(local, HTTPS_PORT), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.https.createContext("/", server::handle);
        server.http.start();
        server.https.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The forms sent by POST to path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> form : received) {
            if (path.equals(form.get(":path"))) {
                list.add(form);
            }
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? new File(args[0]) : new File(System.getProperty("stub.data", "stubs/server/data")));
        System.out.println("stub server: http://127.0.0.1:" + HTTP_PORT + " https://127.0.0.1:" + HTTPS_PORT);
    }

    /** The key of -Dstub.keystore (build/stub-tls.sh); on the Conscrypt provider when the JVM has it (Robolectric). */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS",
                Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String missing = path.equals("/sds/opinion/") ? "opinionInfo" : path.equals("/sds/report/") ? "stackTrace" : null;
                if (missing == null) {
                    reply(exchange, 404, "text/plain", "not found");
                } else if (form.get("appIdText") == null || form.get("appKey") == null || form.get(missing) == null) {
                    reply(exchange, 200, "application/json", status("NG", "appIdText, appKey and " + missing + " are required"));
                } else {
                    reply(exchange, 200, "application/json", status("OK", null));
                }
                form.put(":path", path);
                received.add(form); // once answered
            } else if (path.equals("/sds/application/")) {
                reply(exchange, 200, "application/json",
                        application(parseForm(exchange.getRequestURI().getRawQuery()).get("versionName")));
            } else {
                File file = new File(data, path.endsWith("/") ? path + "index.html" : path);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
                    reply(exchange, 404, "text/plain", "not found");
                } else {
                    String name = file.getName();
                    reply(exchange, 200, name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png"
                            : "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The SDS answer for an app at versionName: all version entries, the notices that hold now and for it. */
    private String application(String versionName) throws Exception {
        JsonObject app = JsonParser.parseString(new String(
                Files.readAllBytes(new File(data, "sds/application.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray notices = new JsonArray();
        Date now = new Date();
        for (JsonElement element : app.getAsJsonArray("notification")) {
            JsonObject notice = element.getAsJsonObject();
            SimpleDateFormat format = new SimpleDateFormat(TERM_FORMAT);
            if (now.before(format.parse(notice.get("term_from").getAsString()))
                    || now.after(format.parse(notice.get("term_to").getAsString()))
                    || notice.has("version_from") && compare(versionName, notice.get("version_from").getAsString()) < 0
                    || notice.has("version_to") && compare(versionName, notice.get("version_to").getAsString()) > 0) {
                continue;
            }
            notices.add(notice);
        }
        app.add("notification", notices);
        JsonObject results = new JsonObject();
        results.addProperty("status", "OK");
        results.addProperty("results_returned", 1);
        results.add("application", app);
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root.toString();
    }

    /** Dotted versions part by part, a missing part as 0: "3.9" = "3.9.0" < "3.10". */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String status(String status, String message) {
        JsonObject results = new JsonObject();
        results.addProperty("api_version", "1.0");
        results.addProperty("results_available", 1);
        results.addProperty("results_returned", 1);
        results.addProperty("results_start", 1);
        results.addProperty("status", status);
        results.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("results", results);
        return root.toString();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        reply(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
