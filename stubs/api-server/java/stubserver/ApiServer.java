// Stand-in of the app's server (stubs/api-server). The app calls
// http://api.ebookhub.example/index.php/manager/data/<path> and
// http://api.bookportal.example/index.php/manager/data/<path>; the JVM maps both names to
// 127.0.0.1 through -Djdk.net.hosts.file=stubs/api-server/hosts, and this server answers them
// from its data files (stubs/api-server/data) and its state in memory. It also serves
// /files/... from data/files with HTTP Range. Plain JDK (com.sun.net.httpserver).
//
// In-process: ApiServer s = ApiServer.start(80, new File("stubs/api-server/data")); ... s.stop();
// Command line: java -cp <classes> stubserver.ApiServer [port] [dataDir] [logDir]
// Settings (system properties): apiserver.appType (overrides the app type of companies.json,
// default 3), apiserver.logDir (where sms.log and access.log go, default target/api-server-log).
// A test can break a file (breakFile): answer it 404, or stop its answer mid-way and cut it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    public static final String API_PREFIX = "/index.php/manager/data/";
    public static final String FILES_PREFIX = "/files/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private final StaticFiles files;
    private final SmsGateway sms;
    private final File logDir;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private ApiServer(int port, File dataDir, File logDir) throws IOException {
        this.logDir = logDir;
        logDir.mkdirs();
        this.store = new Store(dataDir);
        this.sms = new SmsGateway(logDir);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        int bound = server.getAddress().getPort();
        this.api = new Api(store, sms, "http://api.ebookhub.example" + (bound == 80 ? "" : ":" + bound) + "/files");
        this.files = new StaticFiles(new File(dataDir, "files"), store.avatars);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the data files of dataDir. */
    public static ApiServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, defaultLogDir());
    }

    public static ApiServer start(int port, File dataDir, File logDir) throws IOException {
        return new ApiServer(port, dataDir, logDir);
    }

    public static File defaultLogDir() {
        return new File(System.getProperty("apiserver.logDir", "target/api-server-log"));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        stopped.countDown();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public File logDir() {
        return logDir;
    }

    /** The file each SMS / mail code is written to, one line per code. */
    public File smsLog() {
        return sms.logFile();
    }

    /** Sets the app type that setToken and getAppInfo answer (1, 3, 4 or 5), over companies.json. */
    public void setAppType(int appType) {
        synchronized (store) {
            store.appTypeOverride = appType;
        }
    }

    /**
     * Breaks the files whose path ends with name, as a test sets it: bytes -1 answers them 404 as
     * if the server had no such file; with bytes 0 or more an answer stops after that many bytes
     * and hangs until a later call names other files (or none), which closes its socket. A null
     * name serves every file whole.
     */
    public void breakFile(String name, long bytes) {
        synchronized (files) {
            files.brokenAfter = bytes;
            files.brokenName = name;
            files.notifyAll();
        }
    }

    /** How many answers of broken files hang after their bytes. */
    public int heldAnswers() {
        return files.held;
    }

    private void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith(FILES_PREFIX)) {
                int status = files.serve(ex, path.substring(FILES_PREFIX.length()));
                access(ex, path, status, null);
                return;
            }
            Api.Handler handler = path.startsWith(API_PREFIX) ? api.table.get(path.substring(API_PREFIX.length())) : null;
            if (handler == null) {
                access(ex, path, StaticFiles.plain(ex, 404, "no such path"), null);
                return;
            }
            Req req = Req.read(path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
            Map<String, Object> answer;
            synchronized (store) {
                try {
                    answer = handler.handle(req);
                } catch (ApiError e) {
                    answer = Api.error(e);
                }
            }
            byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
            access(ex, path, 200, req.params + " -> status " + answer.get("status"));
        } catch (Throwable t) {
            System.err.println("[api-server] " + path + ": " + t);
            t.printStackTrace();
            try {
                StaticFiles.plain(ex, 500, String.valueOf(t));
            } catch (IOException | RuntimeException ignored) {
                ex.close();
            }
        }
    }

    private synchronized void access(HttpExchange ex, String path, int status, String detail) {
        String line = Instant.now() + " " + ex.getRequestMethod() + " "
                + ex.getRequestHeaders().getFirst("Host") + path + " " + status
                + (detail == null ? "" : " " + detail.replaceAll("(password|old)=[^,}]*", "$1=***"));
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(logDir, "access.log"), true), StandardCharsets.UTF_8)) {
            w.write(line);
            w.write('\n');
        } catch (IOException e) {
            System.err.println("[api-server] cannot write access.log: " + e);
        }
    }

    /** java stubserver.ApiServer [port (80)] [dataDir (stubs/api-server/data)] [logDir] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("apiserver.port", 80);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/api-server/data");
        File logDir = args.length > 2 ? new File(args[2]) : defaultLogDir();
        ApiServer s = start(port, dataDir, logDir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.err.println("[api-server] listening on 127.0.0.1:" + s.port() + ", data " + dataDir.getAbsolutePath()
                + ", log " + logDir.getAbsolutePath());
        s.stopped.await();
    }
}
