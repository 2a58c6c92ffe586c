package com.elrotro.appstore.network;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Test helper: an HTTP server on 127.0.0.1 answering the paths a test sets up, and the redirect of
 * the store's HTTP clients to it (every request keeps its path and goes to this server), so no test
 * reaches a host named in the code.
 */
public class LocalStoreServer {
    private static HttpServer server;
    private static final Map<String, Function<Map<String, String>, byte[]>> routes = new ConcurrentHashMap<>();

    public static synchronized int port() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                Function<Map<String, String>, byte[]> route = routes.get(exchange.getRequestURI().getPath());
                byte[] body = route == null ? null : route.apply(form(exchange.getRequestBody()));
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Answers POSTs to path with the JSON the function makes from the form fields. */
    public static void json(String path, Function<Map<String, String>, String> answer) {
        routes.put(path, form -> answer.apply(form).getBytes(StandardCharsets.UTF_8));
    }

    public static void file(String path, byte[] bytes) {
        routes.put(path, form -> bytes);
    }

    public static void raw(String path, Function<Map<String, String>, byte[]> answer) {
        routes.put(path, answer);
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** Points the store's two HTTP clients at this server; forgets the routes of earlier tests. */
    public static void redirect(Context context) {
        routes.clear();
        final int port = port();
        Interceptor toLocal = chain -> {
            Request request = chain.request();
            HttpUrl local = request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(request.newBuilder().url(local).build());
        };
        Network.instance = null;
        Network network = Network.getInstance(context);
        network.mHttpClient = network.mHttpClient.newBuilder().addInterceptor(toLocal).build();
        DownloadManager.INSTANCE = null;
        DownloadManager.calls.clear();
        DownloadManager.downloads.clear();
        DownloadManager.getInstance(context);
        DownloadManager.mHttpClient = DownloadManager.mHttpClient.newBuilder().addInterceptor(toLocal).build();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
