// Stand-in for the publisher's settings server (AdsConfig's https application_data URL, the
// default of the spPhpURL preference), which can't be had here. Over HTTPS on localhost, with the
// key and certificate in stubs/server/localhost.p12 (password "mirrognifier"), it answers the
// app's form POST with the JSON array held in stubs/server/settings.json, read anew for each
// request, and prints each form that it receives.
// Run from the repository's root: java stubs/server/settings/SettingsServer.java [port, default 8443]
package settings;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SettingsServer {
    static final char[] PASSWORD = "mirrognifier".toCharArray();

    /** Starts the server on localhost's port (0 picks a free one), serving dir's settings.json. */
    public static HttpsServer start(int port, Path dir) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("localhost.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                System.out.println("settings asked for by " + form);
                byte[] answer = Files.readAllBytes(dir.resolve("settings.json"));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        start(port, Path.of("stubs", "server"));
        System.out.println("settings server on https://localhost:" + port + "/");
    }
}
