/*
 * Stand-in for the clinic's referral portal (https://portal.clearwave.example:898), a FileMaker
 * server's Data API, which cannot be had here. Written from the two calls in ThresholdSeries only:
 *  - POST /fmi/data/vLatest/databases/Access/sessions with Basic credentials opens a session and
 *    answers its token in response.token;
 *  - GET /fmi/data/vLatest/databases/Access/layouts/External_Client/script/Create?script.param=...
 *    with "Authorization: Bearer <token>" runs the Create script on the client's '|'-separated
 *    fields and answers its result in response.scriptResult.
 * It accepts only the account it was started with and the tokens it handed out, keeps every client
 * it receives in {@link #clients}, and answers in the Data API's JSON form (a messages array with
 * code 0 on success, 212 for a wrong account, 952 for a wrong token). HTTPS uses the key of the
 * given PKCS12 keystore. Run alone:
 *   java portal.PortalServer keystore.p12 storePassword apiUser apiPassword [port, default 898]
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PortalServer {

    public static final String BASE = "/fmi/data/vLatest/databases/Access";

    /** The fields of every client received by a successful Create, in order of arrival. */
    public final List<String[]> clients = new CopyOnWriteArrayList<>();

    /**
     * Tokens here stay valid until the server stops and have no logout, unlike the FileMaker Data
     * API, which ends a session after 15 minutes without a call or when the session is deleted.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final String account;
    private final HttpsServer server;

    public PortalServer(int port, InputStream keyStore, char[] storePassword, String user, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(keyStore, storePassword);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePassword);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        account = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(BASE + "/sessions", this::openSession);
        server.createContext(BASE + "/layouts/External_Client/script/Create", this::create);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void openSession(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !account.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "212", "Invalid user account and/or password; please try again", new JSONObject());
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        // The token is answered only in the JSON body, unlike the FileMaker Data API, which also
        // sends it in the X-FM-Data-Access-Token response header.
        answer(exchange, 200, "0", "OK", new JSONObject().put("token", token));
    }

    private void create(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            answer(exchange, 401, "952", "Invalid FileMaker Data API token (*)", new JSONObject());
            return;
        }
        String param = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("script.param=")) {
                param = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
            }
        }
        // name|birth date|address|sex|phone|e-mail|5 session fields|referral id|contact Y/N
        String[] fields = param == null ? new String[0] : param.split("\\|", -1);
        boolean valid = fields.length == 13 && !fields[0].isBlank();
        if (valid) {
            clients.add(fields);
        }
        answer(exchange, 200, "0", "OK", new JSONObject().put("scriptError", "0")
                .put("scriptResult", valid ? "Success" : "Invalid client: " + fields.length + " fields"));
    }

    private static void answer(HttpExchange exchange, int status, String code, String message, JSONObject response) throws IOException {
        JSONObject body = new JSONObject().put("response", response)
                .put("messages", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        try (InputStream in = new FileInputStream(args[0])) {
            new PortalServer(args.length > 4 ? Integer.parseInt(args[4]) : 898, in, args[1].toCharArray(), args[2], args[3]);
        }
        System.out.println("portal stand-in listening on 127.0.0.1");
    }
}
