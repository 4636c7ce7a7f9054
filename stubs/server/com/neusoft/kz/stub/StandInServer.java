/*
 * Stand-in for the company's warehouse server, which can't be had here. It serves the
 * /pda/... and /pda/stock/... endpoints the app calls, keeping its state in memory, loaded
 * at start from the seed files in stubs/seed/. Not the real server: only what the app's
 * callers need, computed from that state.
 */
package com.neusoft.kz.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: the request's form fields (and its raw body) in, a JSON-able answer out. */
    public interface Endpoint {
        Object handle(Map<String, String> form, String body) throws Exception;
    }

    /** A raw answer: bytes with their content type (the APK download). */
    public static class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static final int PORT = 80;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    public StandInServer(Path seedDir) throws IOException {
        // Each area registers its own endpoints and loads its own seed file.
        new StartApi(this, seedDir);
        new OrderApi(this, seedDir);
        new LocatorApi(this, seedDir);
        new StockApi(this, seedDir);
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public synchronized StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, form);
            }
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                status = 404;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                Object result;
                synchronized (this) {
                    result = endpoint.handle(form, body);
                }
                if (result instanceof Raw) {
                    type = ((Raw) result).type;
                    answer = ((Raw) result).bytes;
                } else {
                    answer = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String readSeed(Path seedDir, String name) throws IOException {
        return Files.readString(seedDir.resolve(name), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        Path seedDir = Path.of(args.length > 0 ? args[0] : "stubs/seed");
        new StandInServer(seedDir).start(PORT);
        System.out.println("stand-in server listening on port " + PORT);
    }
}
