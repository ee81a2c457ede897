/*
 * Stand-in for a Solvilix server, which can't be had here; written from what the app sends and expects.
 * - UDP 8445: answers each "SOLVILIX_DISCOVER" datagram, to its sender, with "SOLVILIX_SERVER:" and JSON
 *   (ip, app_port, cert_port, app_name, version; no appUrl or certUrl, so the app computes them).
 * - HTTP on <ip>:8443: GET /ca.crt gives the file ca.crt of its folder, its CA as PEM; else 404.
 * - HTTPS on <ip>:443: a page, over a certificate for <ip> signed by that CA.
 * The JDK's keytool makes the CA once per folder, with truststore.p12 holding it for the device to trust,
 * and a certificate per ip. Its ip is a setting, so it can be started again at another loopback address
 * to play a server that moved. It answers only senders on this machine.
 *
 * Run: java stubs/SolvilixServer.java [ip] [folder]     (defaults: 127.0.0.1, target/stub-server)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SolvilixServer {
    public static final int DISCOVERY_PORT = 8445, CERT_PORT = 8443, APP_PORT = 443;
    public static final String NAME = "Solvilix Lab", VERSION = "2.4.1";
    private static final String PASSWORD = "changeit";

    public final String ip;
    public final Path dir;
    private DatagramSocket udp;
    private HttpServer http;
    private HttpsServer https;

    public SolvilixServer(String ip, Path dir) {
        this.ip = ip;
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        SolvilixServer server = new SolvilixServer(args.length > 0 ? args[0] : "127.0.0.1",
                Path.of(args.length > 1 ? args[1] : "target/stub-server"));
        server.start();
        System.out.println("Solvilix stand-in at " + server.ip + " (UDP " + DISCOVERY_PORT + ", http "
                + CERT_PORT + "/ca.crt, https " + APP_PORT + "); trust store " + server.dir.resolve("truststore.p12"));
    }

    public SolvilixServer start() throws Exception {
        Path keys = makeKeys();
        // Bound to every address: the app broadcasts to <subnet>.255, also on loopback.
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(DISCOVERY_PORT));
        Thread discovery = new Thread(this::answerDiscovery, "stub-discovery");
        discovery.setDaemon(true);
        discovery.start();

        http = HttpServer.create(new InetSocketAddress(ip, CERT_PORT), 0);
        http.createContext("/", exchange -> {
            Path ca = dir.resolve("ca.crt");
            boolean found = exchange.getRequestURI().getPath().equals("/ca.crt") && Files.exists(ca);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(ca) : "Not found".getBytes(StandardCharsets.UTF_8));
        });
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(ip, APP_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", exchange -> send(exchange, 200,
                ("<html><body><h1>" + NAME + "</h1><p>Web app of the server at " + ip + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8)));
        https.start();
        return this;
    }

    public void stop() {
        udp.close();
        http.stop(0);
        https.stop(0);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[2048];
        String reply = "SOLVILIX_SERVER:{\"ip\":\"" + ip + "\",\"app_port\":" + APP_PORT + ",\"cert_port\":" + CERT_PORT
                + ",\"app_name\":\"" + NAME + "\",\"version\":\"" + VERSION + "\"}";
        byte[] replyBytes = reply.getBytes(StandardCharsets.UTF_8);
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (message.equals("SOLVILIX_DISCOVER") && packet.getAddress().isLoopbackAddress()) {
                    udp.send(new DatagramPacket(replyBytes, replyBytes.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!udp.isClosed()) e.printStackTrace();
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The CA (once per folder) and a key store with this ip's certificate, which the CA signs. */
    private Path makeKeys() throws Exception {
        Files.createDirectories(dir);
        Path ca = dir.resolve("ca.p12"), keys = dir.resolve("server-" + ip + ".p12");
        if (!Files.exists(ca)) {
            keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=Solvilix Stand-in CA", "-ext", "bc:c", "-keystore", ca);
            keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca, "-file", dir.resolve("ca.crt"));
            keytool("-importcert", "-noprompt", "-alias", "ca", "-file", dir.resolve("ca.crt"),
                    "-keystore", dir.resolve("truststore.p12"));
        }
        if (!Files.exists(keys)) {
            Path request = dir.resolve("server.csr"), signed = dir.resolve("server.crt"), caPem = dir.resolve("ca.pem");
            keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca, "-file", caPem);
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "825",
                    "-dname", "CN=" + ip, "-keystore", keys);
            keytool("-certreq", "-alias", "server", "-keystore", keys, "-file", request);
            keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", ca, "-infile", request, "-outfile", signed,
                    "-ext", "san=ip:" + ip, "-validity", "825");
            keytool("-importcert", "-noprompt", "-alias", "ca", "-file", caPem, "-keystore", keys);
            keytool("-importcert", "-alias", "server", "-file", signed, "-keystore", keys);
        }
        return keys;
    }

    private static void keytool(Object... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD));
        for (Object arg : args) command.add(arg.toString());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
    }
}
