package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

/**
 * STAND-IN for the maker's download server: serves the part files that stubs.DictionaryBuilder
 * writes, over HTTP on this machine (the port the shdd_url_* strings name), with the
 * "Range: bytes=N-" requests that StreamingBase sends to resume.
 */
public class DownloadServer {
    public static final int PORT = 18473;
    private final HttpServer server;

    public DownloadServer(final File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                long length = file.length();
                long from = 0;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                    from = Long.parseLong(range.substring(6, range.length() - 1));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
                }
                exchange.sendResponseHeaders(range == null ? 200 : 206, length - from);
                RandomAccessFile in = new RandomAccessFile(file, "r");
                OutputStream out = exchange.getResponseBody();
                in.seek(from);
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new DownloadServer(new File(args.length > 0 ? args[0] : "target/data"));
        System.out.println("serving on http://localhost:" + PORT + "/");
    }
}
