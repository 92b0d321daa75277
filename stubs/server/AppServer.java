// Stand-in for the app's own server (https://api.appservice.example/api/), which can't be had: the JDK's
// HTTPS server on 127.0.0.1, with a certificate made for 127.0.0.1 that this JVM trusts. It checks the
// signed envelope that http/SignatureInterceptor writes and answers {"code", "msg", "data"}. Its billing
// part is a plain stand-in that answers unpaid. Later issues add the endpoints of their jobs.
package server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.umeng.cconfig.UMRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {
    private static final String SALT = "SIGNATURE_SALT_PLACEHOLDER";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static AppServer running;

    /** The cloud config that /api/config hands out; tests put their keys here. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    public final int port;
    /** The download side: files, the update check and the ROM list (issue 7). */
    public final DownloadServer downloads = new DownloadServer();
    public final SignInApi signIn = new SignInApi();
    private final NsToolServer nsTool = new NsToolServer();
    private final CatalogApi catalog = new CatalogApi();
    /** The shop's own server (issue 10), on this listener under /api/v1/. */
    public final ShopServer shop = new ShopServer(signIn);
    /** The billing side: VIP offers and pay orders (issue 6). */
    public final BillingServer billing = new BillingServer();

    /** The catalog's apps, read from its seed on each request; a test may add apps while it runs. */
    public JSONArray catalogApps() throws Exception {
        return catalog.seed.getJSONArray("apps");
    }

    /**
     * Starts the server once per JVM and points the app's API host at it: the host override that
     * http/ApiClient reads from the cloud config, set through the remote config.
     */
    public static synchronized AppServer start() throws Exception {
        if (running == null) {
            running = new AppServer();
        }
        Map<String, String> hosts = new java.util.HashMap<>(Collections.singletonMap("api_appservice_example", "127.0.0.1:" + running.port));
        hosts.put("nstool_netease_com", "127.0.0.1:" + running.nsTool.port);
        hosts.put("shop_service_example", "127.0.0.1:" + running.port);
        // the network check's fixed DNS addresses (ui/CheckForStartActivity) point at this machine
        hosts.put("8_8_8_8", "127.0.0.1");
        hosts.put("114_114_114_114", "127.0.0.1");
        UMRemoteConfig.getInstance().setDefaults(hosts);
        return running;
    }

    private AppServer() throws Exception {
        File store = new File("target/server-stand-in.jks");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", this::handle);
        server.createContext("/api/v1/", shop::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String envelope = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!md5(envelope + SALT).equals(exchange.getRequestHeaders().getFirst("X8-Signature"))) {
                reply(exchange, 403, new JSONObject().put("code", 403).put("msg", "bad signature"));
                return;
            }
            JSONObject request = new JSONObject(new String(Base64.decode(envelope, Base64.DEFAULT), StandardCharsets.UTF_8));
            JSONObject body = request.getJSONObject("body");
            JSONObject head = request.getJSONObject("head");
            switch (path) {
                case "config":
                    // the config of the device that asks (its uuid in the head, its id in the body)
                    if (head.optString("uuid").isEmpty() || body.optString("deviceId").isEmpty()) {
                        reply(exchange, 200, new JSONObject().put("code", 400).put("msg", "no device"));
                    } else {
                        JSONObject data = new JSONObject(config);
                        if (!data.has("crm_group_uri")) {
                            // the player group's page (the add_cs_group mission), unless a test sets its own
                            data.put("crm_group_uri", "https://group.example/players");
                        }
                        reply(exchange, 200, new JSONObject().put("code", 0).put("data", data.toString()));
                    }
                    break;
                case "pretium/status":
                case "pretium/buy":
                case "pretium/list":
                case "pay/order":
                case "pay/query":
                    // billing stand-in: no VIP key without a paid order (issue 6)
                    reply(exchange, 200, billing.answer(path, body));
                    break;
                case "catalog/download":
                    // tasks: the app's APK is the file <pkg>.apk of the download side
                    reply(exchange, 200, new JSONObject().put("code", 0).put("data",
                            new JSONObject().put("url", downloads.url(body.optString("pkg") + ".apk", true))));
                    break;
                case "checkupdate/":
                case "getvmmultirom/":
                    downloads.handle(exchange, path, head);
                    break;
                default:
                    JSONObject answer = signIn.handle(path, body);
                    if (answer == null) {
                        answer = catalog.answer(path, body);
                    }
                    if (answer != null) {
                        reply(exchange, 200, answer);
                        break;
                    }
                    reply(exchange, 404, new JSONObject().put("code", 404).put("msg", "no such endpoint"));
            }
        } catch (Throwable e) {
            try {
                reply(exchange, 400, new JSONObject().put("code", 400).put("msg", String.valueOf(e)));
            } catch (Throwable ignored) {
                exchange.close();
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
