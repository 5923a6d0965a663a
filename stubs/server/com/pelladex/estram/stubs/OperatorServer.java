// Stand-in for the operator's content server (backend.example, api.cityrail.example, push.example,
// mobile.example), which can't be had here. It serves from a content folder what the app asks for and keeps
// what the app posts in that folder's "posted" subfolder. The JVM reaches it on 127.0.0.1:80 through
// -Djdk.net.hosts.file=stubs/hosts, so no address in the app changes.
package com.pelladex.estram.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * Content folder: NAME.json for poiler, fiyatlar, gallery, iletisim, bilem, noktalar, istasyonlar
 * and news; htmlContent/X.json for each page; survey/L.json for the survey in language L; push.json
 * for the notifications; deletes/NAME.json for the ids deleted from a content; any other file, such
 * as an image, under its own path.
 */
public final class OperatorServer {

    private static HttpServer server;
    private static volatile File content;
    private static final AtomicInteger posts = new AtomicInteger();
    /** Requests served, by path and query, so a run can see what the app asked for. */
    public static final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());

    private OperatorServer() {
    }

    /** Starts the server on 127.0.0.1:80 if it isn't running, and serves the given folder from now on. */
    public static synchronized void serve(File folder) throws IOException {
        content = folder;
        requests.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.createContext("/", OperatorServer::handle);
            server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
            server.start();
        }
    }

    /** Stops the server, so that the app's requests fail as on a network error; serve starts it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdown();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = parse(query);
            requests.add(path + (query == null ? "" : "?" + query));
            byte[] body = readAll(exchange.getRequestBody());
            // The part after /ios/<app>/ names what is asked for, whichever host and app prefix.
            String name = path.replaceFirst("^/ios/[^/]+/", "");
            if (path.equals("/")) {
                send(exchange, 200, "ok\n".getBytes(StandardCharsets.UTF_8));
            } else if (name.endsWith("deletes.php") || String.valueOf(params.get("content")).endsWith("deletes.php")) {
                String which = params.containsKey("content") ? params.get("content").replace("/deletes.php", "")
                        : name.replace("/deletes.php", "");
                sendFile(exchange, new File(content, "deletes/" + which + ".json"), "[]");
            } else if (name.equals("sendmail.php") || name.equals("feedback.php") && "POST".equals(exchange.getRequestMethod())) {
                keep(name.replace(".php", ""), ".txt", body);
                send(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("photoFeedback/getImageAndSave.php")) {
                keepMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                send(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("push/addAndroidDeviceToken.php")) {
                keep("token", ".txt", params.get("regID").getBytes(StandardCharsets.UTF_8));
                send(exchange, 200, "1".getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("feedback.php")) {
                sendFile(exchange, new File(content, "survey/" + params.get("language") + ".json"), null);
            } else if (name.equals("push/getpush.php")) {
                sendPushes(exchange, Integer.parseInt(params.get("limit")));
            } else if (name.startsWith("htmlContent/")) {
                sendFile(exchange, new File(content, name.endsWith("index2.php") ? params.get("content") + ".json"
                        : "htmlContent/" + params.get("content") + ".json"), null);
            } else {
                File file = new File(content, name.replaceAll("/$", ""));
                sendFile(exchange, file.isFile() ? file : new File(content, name.replaceAll("/$", "") + ".json"), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The notifications of push.json, newest first, at most limit of them. */
    private static void sendPushes(HttpExchange exchange, int limit) throws IOException {
        List<org.json.JSONObject> pushes = new ArrayList<org.json.JSONObject>();
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(content, "push.json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                pushes.add(all.getJSONObject(i));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        pushes.sort((a, b) -> b.optString("push_timestamp").compareTo(a.optString("push_timestamp")));
        send(exchange, 200, new JSONArray(pushes.subList(0, Math.min(limit, pushes.size()))).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file, String otherwise) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (otherwise != null) {
            send(exchange, 200, otherwise.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Keeps a body as posted/NAME-N.EXT. */
    private static void keep(String name, String extension, byte[] body) throws IOException {
        File posted = new File(content, "posted");
        posted.mkdirs();
        File file = new File(posted, name + "-" + posts.incrementAndGet() + extension);
        Files.write(file.toPath(), body);
    }

    /** Keeps each field of a multipart form as posted/photo-N.NAME, and a file part under its own extension. */
    private static void keepMultipart(String contentType, byte[] body) throws IOException {
        byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1);
        int n = posts.incrementAndGet();
        File posted = new File(content, "posted");
        posted.mkdirs();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String field = headers.replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Files.write(new File(posted, "photo-" + n + "." + (headers.contains("filename=") ? "jpg" : field)).toPath(), value);
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null) {
            // The query's first '=' of each pair splits it, so "content=news/deletes.php" keeps its slash.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
