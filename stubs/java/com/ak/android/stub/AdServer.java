/*
 * STAND-IN for the ad server, which can't be had here. Not part of the SDK core.
 * A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that a test or the example
 * starts in-process on a free port. It serves, from a folder laid out like stubs/server:
 *   POST /adsdk   the ad request: the ads of the body's "adspaceid" from inventory.json, as
 *                 {"errno":"0","ads":[...]}, or errno "1" for a space it has no entry for;
 *   POST /cloud   cloud.json; an "update" with "file" gets sdk_url pointing at that file here and,
 *                 unless cloud.json gives one, the md5 computed from the file;
 *   POST /error   error reports, GET /track/... track URLs: recorded, answered 200;
 *   GET /files/x  the files in files/, with Range support (206) for resumed downloads.
 * "{base}" in inventory.json stands for this server's base URL. Every request is recorded as
 * "METHOD /path?query [Range r] body" for whoever started it to read. Any other path answers 404.
 */
package com.ak.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class AdServer {
    private final File dir;
    private final List<String> recorded = new ArrayList<>();
    private HttpServer server;

    public AdServer(File dir) {
        this.dir = dir;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> recorded() {
        return new ArrayList<>(recorded);
    }

    /** Waits up to timeoutMs for a recorded request containing the text; returns it, or null. */
    public String await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (String request : recorded()) {
                if (request.contains(text)) {
                    return request;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (this) {
            recorded.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (range == null ? "" : " [Range " + range + "]") + (body.isEmpty() ? "" : " " + body));
        }
        try {
            if (path.equals("/adsdk")) {
                send(exchange, 200, ads(new JSONObject(body).optString("adspaceid")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cloud")) {
                send(exchange, 200, cloud().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/error") || path.startsWith("/track/")) {
                send(exchange, 200, new byte[0]);
            } else if (path.startsWith("/files/") && new File(dir, path.substring(1)).isFile()) {
                sendFile(exchange, new File(dir, path.substring(1)));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String ads(String adSpaceId) throws Exception {
        String inventory = read("inventory.json").replace("{base}", baseUrl());
        JSONObject spaces = new JSONObject(inventory);
        JSONObject answer = new JSONObject();
        if (spaces.has(adSpaceId)) {
            answer.put("errno", "0");
            answer.put("ads", spaces.get(adSpaceId));
        } else {
            answer.put("errno", "1");
        }
        return answer.toString();
    }

    private String cloud() throws Exception {
        JSONObject cloud = new JSONObject(read("cloud.json"));
        JSONObject update = cloud.optJSONObject("update");
        if (update != null && update.has("file")) {
            String file = (String) update.remove("file");
            update.put("sdk_url", baseUrl() + "/files/" + file);
            if (!update.has("md5")) {
                update.put("md5", md5(new File(dir, "files/" + file)));
            }
        }
        return cloud.toString();
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= data.length) {
                send(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] part = new byte[data.length - from];
            System.arraycopy(data, from, part, 0, part.length);
            send(exchange, 206, part);
        } else {
            send(exchange, 200, data);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
