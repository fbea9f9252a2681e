// Stand-in for the app's own backend (AWS Cognito identity, DynamoDB, Lambda and the app's HTTP services)
// plus the third-party novel sites (package stub.server.sites). A loopback HTTP proxy: plain requests in
// absolute form and CONNECT tunnels, which it ends with TLS under a certificate its own CA signs for that host.
// The app reaches it through settings only: the JVM's proxy properties and a trust store (see useAsProxy).
package stub.server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.SSLSocket;

import stub.server.sites.SiteResponse;
import stub.server.sites.Sites;

public final class StubServer {
    /** Marks a work dir as this server's own, so that a restart may clear it. */
    private static final String MARKER = ".stub-data";
    private static final String TRUST_PASSWORD = "stubserver";

    private final ServerSocket listener;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final File workDir;
    private final Certs certs;
    private final Cognito cognito;
    private final Dynamo dynamo;
    private final Lambda lambda;
    private final AppService app;

    private StubServer(File workDir) throws IOException {
        this.workDir = workDir;
        Store store = new Store(workDir);
        certs = new Certs();
        cognito = new Cognito(store);
        dynamo = new Dynamo(store);
        lambda = new Lambda(store, dynamo);
        app = new AppService(store, dynamo);
        dynamo.seed(app.ddbRows());
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /**
     * Copies the data (system property stub.server.data, else stubs/server/data under the working
     * directory) into workDir, which must be new or one this server made before, and starts listening
     * on 127.0.0.1 at an ephemeral port. All writes go to workDir.
     */
    public static StubServer start(File workDir) throws IOException {
        File data = new File(System.getProperty("stub.server.data", "stubs/server/data"));
        if (!new File(data, "ddb/tables.json").isFile()) {
            throw new IOException("no stub data at " + data.getAbsolutePath());
        }
        prepareWorkDir(data.toPath(), workDir);
        return new StubServer(workDir);
    }

    public int port() {
        return listener.getLocalPort();
    }

    /**
     * Routes this JVM's HTTP and HTTPS traffic through the server (loopback included) and makes it
     * trust the server's CA, by the standard properties. Call it before the first HTTPS connection:
     * the JVM reads the trust store once.
     */
    public void useAsProxy() {
        File trust = new File(workDir, "stub-ca.p12");
        try {
            certs.writeTrustStore(trust, TRUST_PASSWORD.toCharArray());
        } catch (Exception e) {
            throw new IllegalStateException("cannot write trust store", e);
        }
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    /** Runs standalone: args[0] is the work dir (default target/stub-data). */
    public static void main(String[] args) throws Exception {
        StubServer server = start(new File(args.length > 0 ? args[0] : "target/stub-data"));
        File trust = new File(server.workDir, "stub-ca.p12");
        server.certs.writeTrustStore(trust, TRUST_PASSWORD.toCharArray());
        System.out.println("stub server on 127.0.0.1:" + server.port() + ", data in " + server.workDir.getAbsolutePath());
        System.out.println("JVM options: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port() + " -Dhttp.nonProxyHosts="
                + " -Djavax.net.ssl.trustStore=" + trust.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }

    private static void prepareWorkDir(Path data, File workDir) throws IOException {
        Path dir = workDir.toPath();
        if (Files.exists(dir)) {
            boolean empty;
            try (Stream<Path> list = Files.list(dir)) {
                empty = !list.findAny().isPresent();
            }
            if (!empty && !Files.exists(dir.resolve(MARKER))) {
                throw new IOException(workDir + " is not empty and was not made by the stub server");
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
                    if (!p.equals(dir)) {
                        Files.delete(p);
                    }
                }
            }
        }
        Files.createDirectories(dir);
        try (Stream<Path> walk = Files.walk(data)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = dir.resolve(data.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Files.createFile(dir.resolve(MARKER));
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: proxy requests in absolute form, CONNECT, or origin-form requests. */
    private void serve(Socket socket) {
        Socket current = socket;
        try {
            // Unbuffered until a tunnel starts: the TLS layer must see every byte after CONNECT.
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String tunnelHost = null;
            while (true) {
                Http.Request req = Http.read(in, out);
                if (req == null) {
                    return;
                }
                if (tunnelHost == null && "CONNECT".equals(req.method)) {
                    String authority = req.target;
                    tunnelHost = authority.contains(":") ? authority.substring(0, authority.lastIndexOf(':')) : authority;
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                    out.flush();
                    SSLSocket tls = (SSLSocket) certs.contextFor(tunnelHost).getSocketFactory()
                            .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                    tls.setUseClientMode(false);
                    open.add(tls);
                    current = tls;
                    in = new BufferedInputStream(tls.getInputStream());
                    out = tls.getOutputStream();
                    continue;
                }
                String host;
                String pathAndQuery;
                if (req.target.startsWith("http://") || req.target.startsWith("https://")) {
                    String rest = req.target.substring(req.target.indexOf("//") + 2);
                    int slash = rest.indexOf('/');
                    host = slash < 0 ? rest : rest.substring(0, slash);
                    pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
                } else {
                    host = tunnelHost != null ? tunnelHost : req.header("host");
                    pathAndQuery = req.target;
                }
                host = host == null ? "" : host.toLowerCase(Locale.ROOT);
                if (host.contains(":") && !host.startsWith("[")) {
                    host = host.substring(0, host.indexOf(':'));
                }
                Http.Response resp = dispatch(req, host, pathAndQuery);
                boolean close = "close".equalsIgnoreCase(req.header("connection"));
                Http.write(out, resp, "HEAD".equals(req.method), close);
                if (close) {
                    return;
                }
            }
        } catch (IOException e) {
            // a client that goes away is normal; -Dstub.server.debug shows why a connection ended
            if (System.getProperty("stub.server.debug") != null) {
                e.printStackTrace();
            }
        } finally {
            open.remove(socket);
            open.remove(current);
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Http.Response dispatch(Http.Request req, String host, String pathAndQuery) {
        try {
            if (cognito.serves(host)) {
                return cognito.handle(req);
            }
            if (dynamo.serves(host)) {
                return dynamo.handle(req);
            }
            if (lambda.serves(host)) {
                return lambda.handle(req, pathAndQuery);
            }
            if (app.serves(host)) {
                return app.handle(req.method, host, pathAndQuery);
            }
            SiteResponse site = Sites.handle(req.method, host, pathAndQuery, req.body);
            if (site != null) {
                return new Http.Response(site.status, site.contentType, site.body);
            }
            return Http.Response.text(404, "no such page: " + host + pathAndQuery);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Http.Response.text(500, "stub server error: " + e);
        }
    }
}
