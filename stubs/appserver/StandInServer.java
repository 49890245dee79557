/*
 * Plain stand-in for the app's API server, a game and payment backend that can't be had and is
 * not rebuilt: it holds no accounts, bets or money. It serves HTTPS on 127.0.0.1:443 for
 * app-server.example (stubs/hosts points the name here) with the key in a PKCS12 store of stubs/.
 * Every POST under /api2/ and /gateway/ answers 200 with JSON computed from the request:
 * {"endpoint": <path>, "session": <X-Session-Token header, when one came>, "received": <JSON body>}.
 * A test's own call can make it answer one path with a given status and body until reset().
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    private record Answer(int status, String body) {
    }

    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StandInServer() {
    }

    // Starts on 127.0.0.1:443 with the key of the given store, e.g. "stubs/server.p12"
    public static synchronized void start(String keyStore) throws Exception {
        stop();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api2/", StandInServer::handle);
        server.createContext("/gateway/", StandInServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        reset();
    }

    // Answers every request to this path with this status and body, until reset()
    public static void answer(String path, int status, String body) {
        answers.put(path, new Answer(status, body));
    }

    public static void reset() {
        answers.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Answer answer = answers.get(path);
        int status = 200;
        String reply;
        if (answer != null) {
            status = answer.status();
            reply = answer.body();
        } else {
            try {
                JSONObject echo = new JSONObject();
                echo.put("endpoint", path);
                echo.put("session", exchange.getRequestHeaders().getFirst("X-Session-Token"));
                echo.put("received", new JSONObject(body));
                reply = echo.toString();
            } catch (JSONException e) {
                status = 400;
                reply = "{\"message\": " + JSONObject.quote(e.getMessage()) + "}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
