/*
 * Stand-in for the tele-audiology signalling server, an outside program that can't be had.
 * Written from SignalingClient's events: a client emits "create or join" (a JSON string with the
 * room) and "message" (offer, answer, candidate); a room holds two members, the one that joins a
 * room with a member gets "joined" and that member gets "join", a leaving member's partner gets
 * "bye", and "message" goes to the other member. The socket.io protocol is netty-socketio's, on a
 * plain local port behind a TLS front on port 8088 (netty-socketio's own TLS drops the packets
 * that the client posts after the handshake: "IllegalReferenceCountException: refCnt: 0"). It
 * also answers HTTPS on 443 (CallPanel's server check) and HTTP on 80 (CallPanel's network check
 * of www.google.com). Ports 80 and 443 need root.
 *
 * Run from app/: java -cp <classpath> tele.SignalingServer [keystore, default
 * ../target/tele-keystore.p12, made for tele.audiometer.example when missing]. The program and the
 * patient-side stand-in reach it with www.google.com and the server name of RemoteDevices.xml
 * pointed at 127.0.0.1 (-Djdk.net.hosts.file=../src/test/resources/hosts) and the keystore as trust
 * store (-Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=changeit).
 */
package tele;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class SignalingServer {

    public static final String PASSWORD = "changeit";

    private final SocketIOServer io;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket front;

    /** Listens on 127.0.0.1; the keystore (PKCS12, password PASSWORD) holds the server's key. */
    public SignalingServer(File keyStore) throws Exception {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        io = new SocketIOServer(config);
        io.addEventListener("create or join", String.class, (client, data, ack) -> {
            String room = new JSONObject(data).getString("room");
            int members = io.getRoomOperations(room).getClients().size();
            if (members >= 2) {
                client.sendEvent("full", room);
                return;
            }
            if (members == 1) io.getRoomOperations(room).sendEvent("join", room);
            client.joinRoom(room);
            client.set("room", room);
            client.sendEvent(members == 1 ? "joined" : "created", room);
        });
        io.addEventListener("message", Object.class, (client, data, ack) -> {
            for (SocketIOClient other : partners(client)) other.sendEvent("message", data);
        });
        io.addDisconnectListener(client -> {
            for (SocketIOClient other : partners(client)) other.sendEvent("bye");
        });

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        front = ssl.getServerSocketFactory().createServerSocket(8088, 50, InetAddress.getLoopbackAddress());
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("OK".getBytes());
                exchange.close();
            });
        }
    }

    private List<SocketIOClient> partners(SocketIOClient client) {
        List<SocketIOClient> result = new ArrayList<>();
        String room = client.get("room");
        if (room != null) {
            for (SocketIOClient other : io.getRoomOperations(room).getClients()) {
                if (other != client) result.add(other);
            }
        }
        return result;
    }

    public void start() {
        io.start();
        http.start();
        https.start();
        daemon(() -> {
            while (true) {
                Socket outer = front.accept();
                Socket inner = new Socket("127.0.0.1", io.getConfiguration().getPort());
                daemon(() -> pipe(outer, inner));
                daemon(() -> pipe(inner, outer));
            }
        });
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        }
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                // the connection or the front closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private interface Task {
        void run() throws Exception;
    }

    public void stop() throws IOException {
        front.close();
        io.stop();
        http.stop(0);
        https.stop(0);
    }

    /**
     * Makes the keystore with keytool when it is missing: a self-signed key for the given host
     * names, which also serves as the trust store of the program and the patient-side stand-in.
     */
    public static File keyStore(File file, String... hosts) throws Exception {
        if (!file.exists()) {
            String san = "SAN=dns:" + String.join(",dns:", hosts);
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "server",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + hosts[0], "-ext", san)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    public static void main(String[] args) throws Exception {
        File keyStore = keyStore(new File(args.length > 0 ? args[0] : "../target/tele-keystore.p12"), "tele.audiometer.example");
        new SignalingServer(keyStore).start();
        System.out.println("signalling server on https://127.0.0.1:8088, keystore " + keyStore.getAbsolutePath());
    }
}
