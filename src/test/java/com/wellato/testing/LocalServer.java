package com.wellato.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 for the tests: each path answers with a fixed status and body, or
 * through a handler; every request is kept (method, path with query, headers, body).
 */
public class LocalServer implements AutoCloseable {

    /** One request as received. */
    public static class Request {
        public String method;
        public String path;
        public com.sun.net.httpserver.Headers headers;
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Answers one exchange; the request is already recorded. */
    public interface Handler {
        void handle(HttpExchange exchange, Request request) throws IOException;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void reply(String path, int status, String body) {
        handle(path, (exchange, request) -> send(exchange, status, body.getBytes(StandardCharsets.UTF_8)));
    }

    public void handle(String path, Handler handler) {
        server.createContext(path, exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            request.body = body.toByteArray();
            requests.add(request);
            handler.handle(exchange, request);
        });
    }

    /**
     * Serves the bytes at the path: a "Range: bytes=a-b" request gets 206 with that slice and a
     * Content-Range naming the total, any other request 200 with everything.
     */
    public void serveRanges(String path, byte[] data) {
        handle(path, (exchange, request) -> {
            String range = request.headers.getFirst("Range");
            if (range == null) {
                send(exchange, 200, data);
                return;
            }
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(exchange, 206, java.util.Arrays.copyOfRange(data, start, end + 1));
        });
    }

    /** The requests whose path starts with the given one. */
    public List<Request> requestsTo(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.startsWith(path)) {
                found.add(request);
            }
        }
        return found;
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
