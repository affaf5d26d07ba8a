// Stand-in for the update server: a plain HTTP server on this machine answering app and lamp firmware version checks from the files in its folder, and serving those files.
package com.quarinor.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The folder holds the published files:
 * <ul>
 * <li>APKs named NAME-VERNAME-VERCODE.apk, e.g. BabyLamp-1.0.4-4.apk;</li>
 * <li>lamp firmware images NAME.bin, whose version is their text up to the first line break
 * (as the lamp reads it), e.g. a file starting "1.3\n";</li>
 * <li>for any of them, release notes in the same name plus ".txt".</li>
 * </ul>
 * GET app/version?appId&versionCode&channel answers {ret, verName, verCode, verInfos, verDown}:
 * ret 0 when the newest APK is newer than versionCode, 1 when not, 2 when versionCode is missing
 * or not a number. GET MaternalLight/upgrade?deviceType&hardwareVersion&mac&productID&softwareVersion
 * answers {success, error, data: {fwDegree, fwVersion, fwContent, fwUrl}}: fwDegree "1" when the
 * newest image is newer than softwareVersion, "0" when not; error "12" when softwareVersion is
 * missing, "121" when no image is published. GET files/NAME sends the file.
 */
public class UpdateServer {
    private static final Pattern APK = Pattern.compile(".*-([^-]+)-(\\d+)\\.apk");

    private final HttpServer server;
    private final File folder;

    public UpdateServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> in = query(exchange.getRequestURI().getRawQuery());
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (!file.isFile() || !file.getParentFile().equals(folder)) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (path.equals("/app/version")) {
            send(exchange, 200, appVersion(in, files).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/MaternalLight/upgrade")) {
            send(exchange, 200, firmware(in, files).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private JsonObject appVersion(Map<String, String> in, String files) throws IOException {
        JsonObject out = new JsonObject();
        String versionCode = in.get("versionCode");
        if (versionCode == null || !versionCode.matches("\\d+")) {
            out.addProperty("ret", 2);
            return out;
        }
        File newest = null;
        int newestCode = -1;
        String newestName = null;
        for (File file : list()) {
            Matcher m = APK.matcher(file.getName());
            if (m.matches() && Integer.parseInt(m.group(2)) > newestCode) {
                newest = file;
                newestCode = Integer.parseInt(m.group(2));
                newestName = m.group(1);
            }
        }
        if (newest == null || newestCode <= Integer.parseInt(versionCode)) {
            out.addProperty("ret", 1);
            return out;
        }
        out.addProperty("ret", 0);
        out.addProperty("verName", newestName);
        out.addProperty("verCode", newestCode);
        out.addProperty("verInfos", notes(newest));
        out.addProperty("verDown", files + newest.getName());
        return out;
    }

    private JsonObject firmware(Map<String, String> in, String files) throws IOException {
        JsonObject out = new JsonObject();
        String current = in.get("softwareVersion");
        if (current == null || current.isEmpty()) {
            out.addProperty("success", false);
            out.addProperty("error", "12");
            return out;
        }
        File newest = null;
        String newestVersion = null;
        for (File file : list()) {
            if (file.getName().endsWith(".bin")) {
                String version = imageVersion(file);
                if (newest == null || compare(version, newestVersion) > 0) {
                    newest = file;
                    newestVersion = version;
                }
            }
        }
        if (newest == null) {
            out.addProperty("success", false);
            out.addProperty("error", "121");
            return out;
        }
        JsonObject data = new JsonObject();
        data.addProperty("fwDegree", compare(newestVersion, current) > 0 ? "1" : "0");
        data.addProperty("fwVersion", "V" + newestVersion);
        data.addProperty("fwContent", notes(newest));
        data.addProperty("fwUrl", files + newest.getName());
        out.addProperty("success", true);
        out.addProperty("error", "0");
        out.add("data", data);
        return out;
    }

    private File[] list() {
        File[] files = folder.listFiles();
        return files == null ? new File[0] : files;
    }

    private static String imageVersion(File image) throws IOException {
        String text = new String(Files.readAllBytes(image.toPath()), StandardCharsets.US_ASCII);
        int end = text.indexOf('\n');
        return (end < 0 ? text : text.substring(0, end)).trim();
    }

    private static String notes(File file) throws IOException {
        File notes = new File(file.getPath() + ".txt");
        return notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    /** Dotted versions, a leading V ignored: "V1.0.1" < "1.3". */
    static int compare(String a, String b) {
        String[] x = a.replaceFirst("^[vV]", "").split("\\.");
        String[] y = b.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 && !exchange.getRequestURI()
                .getPath().startsWith("/files/") ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }
}
