// Stand-in for the download side of the app's server, which can't be had: a plain-HTTP file server on
// 127.0.0.1 that serves the files of a folder with byte ranges (/files/) or as one stream only
// (/stream/); the update check, which offers the newest release when it is newer than the asking app;
// and the ROM list, built from the ROM folders. AppServer hands it the two API endpoints.
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class DownloadServer {
    /** The served files; ROMs are folders under roms/, each with a rom.json and its asset files. */
    public final File root = new File("target/server-files");
    /** The newest release: versionCode, versionName, updateLog, strategy, file (a name under root). */
    public final Map<String, Object> release = new ConcurrentHashMap<>();
    private final int port;

    DownloadServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> serve(exchange, "/files/", true));
        server.createContext("/stream/", exchange -> serve(exchange, "/stream/", false));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        port = server.getAddress().getPort();
        root.mkdirs();
    }

    /** The URL of a file under root, served with byte ranges or without. */
    public String url(String name, boolean ranges) {
        return "http://127.0.0.1:" + port + (ranges ? "/files/" : "/stream/") + name;
    }

    /** The API endpoints "checkupdate/" and "getvmmultirom/"; head is the asking app's signed head. */
    void handle(HttpExchange exchange, String path, JSONObject head) throws Exception {
        Object reply;
        if (path.equals("checkupdate/")) {
            JSONObject data = new JSONObject();
            File apk = release.containsKey("file") ? new File(root, (String) release.get("file")) : null;
            if (apk != null && apk.isFile() && (int) release.get("versionCode") > head.optInt("versionCode")) {
                data.put("versionName", release.get("versionName")).put("updateLog", release.get("updateLog"))
                        .put("url", url(apk.getName(), true)).put("md5", md5(Files.readAllBytes(apk.toPath())))
                        .put("size", String.valueOf(apk.length())).put("strategy", release.get("strategy"));
            }
            reply = new JSONObject().put("code", 0).put("data", data);
        } else {
            JSONArray roms = new JSONArray();
            File[] dirs = new File(root, "roms").listFiles(File::isDirectory);
            Arrays.sort(dirs == null ? new File[0] : dirs);
            for (File dir : dirs == null ? new File[0] : dirs) {
                JSONObject rom = new JSONObject(new String(Files.readAllBytes(new File(dir, "rom.json").toPath()), StandardCharsets.UTF_8));
                rom.put("rom_id", dir.getName()).put("os_asset", new JSONArray());
                File[] files = dir.listFiles((d, name) -> !name.equals("rom.json"));
                Arrays.sort(files);
                for (File file : files) {
                    JSONObject asset = new JSONObject().put("uri", url("roms/" + dir.getName() + "/" + file.getName(), true))
                            .put("size", file.length()).put("md5", md5(Files.readAllBytes(file.toPath())));
                    // os*.img files make up the system; xposed* and superuser* are the optional add-ons
                    String kind = file.getName().startsWith("os") ? "os_asset" : file.getName().replaceAll("[^a-z].*", "") + "_asset";
                    if (kind.equals("os_asset")) {
                        rom.getJSONArray(kind).put(asset);
                    } else {
                        rom.put(kind, asset);
                    }
                }
                roms.put(rom);
            }
            reply = roms;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET and HEAD of a file; with ranges, "Range: bytes=a-b" or "bytes=a-" gets 206 and that part. */
    private void serve(HttpExchange exchange, String prefix, boolean ranges) {
        try (RandomAccessFile in = new RandomAccessFile(new File(root, exchange.getRequestURI().getPath().substring(prefix.length())), "r")) {
            long length = in.length();
            long start = 0;
            long end = length;
            int status = 200;
            Headers headers = exchange.getResponseHeaders();
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (ranges && range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring("bytes=".length()).split("-", 2);
                start = Long.parseLong(bounds[0].trim());
                end = bounds[1].trim().isEmpty() ? length : Math.min(length, Long.parseLong(bounds[1].trim()) + 1);
                status = 206;
                headers.set("Content-Range", "bytes " + start + "-" + (end - 1) + "/" + length);
            }
            if (ranges) {
                headers.set("Accept-Ranges", "bytes");
            }
            headers.set("Content-Type", "application/octet-stream");
            if (exchange.getRequestMethod().equals("HEAD")) {
                headers.set("Content-Length", String.valueOf(end - start));
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, end - start);
                OutputStream out = exchange.getResponseBody();
                byte[] buffer = new byte[64 * 1024];
                in.seek(start);
                for (long left = end - start; left > 0; ) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(404, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
