// Stand-in for the listening-times server behind api.RadioTimesApi, which cannot be had. A plain
// HTTP server on this machine (127.0.0.1): POST /radio-times with the Api-Key header and a
// RadioTimesPOJO body is stored in memory and answered 200; a wrong key gets 401 and a malformed
// body 400. GET /radio-times lists the stored bodies as a JSON array.
// Run: java -cp <classes>:<gson jar> com.cylerex.skradio.api.RadioTimesServer [port [apiKey]]
package com.cylerex.skradio.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RadioTimesServer {

    public static final int DEFAULT_PORT = 8787;
    /**
     * The key MusicService sends.
     */
    public static final String DEFAULT_API_KEY = "API_KEY_PLACEHOLDER";

    private static final List<String> received = new ArrayList<>();
    private static String apiKey = DEFAULT_API_KEY;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (args.length > 1) apiKey = args[1];
        port = start(port);
        System.out.println("RadioTimesServer on http://127.0.0.1:" + port + "/radio-times");
    }

    /**
     * Starts listening on 127.0.0.1 (port 0 picks a free port) and returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/radio-times", RadioTimesServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The JSON bodies stored so far, oldest first.
     */
    public static List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 200, "[" + String.join(",", getReceived()) + "]");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "method not allowed");
            } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Api-Key"))) {
                reply(exchange, 401, "bad key");
            } else {
                String body = readBody(exchange.getRequestBody());
                if (!isRadioTimes(body)) {
                    reply(exchange, 400, "malformed body");
                } else {
                    synchronized (received) {
                        received.add(body);
                    }
                    reply(exchange, 200, "{}");
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A JSON object with the strings app_name and id_installation and the array radio_times.
     */
    private static boolean isRadioTimes(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) return false;
            JsonObject object = element.getAsJsonObject();
            return isString(object.get("app_name")) && isString(object.get("id_installation"))
                    && object.get("radio_times") != null && object.get("radio_times").isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }

    private static boolean isString(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
