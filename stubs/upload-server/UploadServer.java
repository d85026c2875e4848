// Stand-in for the app's upload server, which is not here: it keeps on disk what the app sends.
// Run it with: java stubs/upload-server/UploadServer.java PORT TOKEN_HEADER TOKEN FOLDER
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves on 127.0.0.1 only. POST .../attachment/{uuid}/{type}[/{index}] keeps the bytes of the
 * multipart part named "file" as FOLDER/{uuid}/{type}[_{index}]; PUT .../recordings keeps the
 * body as FOLDER/recordings/{n}.json. A request without the right token gets 403 and keeps nothing.
 */
public class UploadServer {
    private static final Pattern ATTACHMENT = Pattern.compile(".*/attachment/([^/]+)/([^/]+)(?:/(\\d+))?");

    private final HttpServer server;
    private final String tokenHeaderName;
    private final String token;
    private final Path folder;
    private int recordings;

    public UploadServer(int port, String tokenHeaderName, String token, Path folder) throws IOException {
        this.tokenHeaderName = tokenHeaderName;
        this.token = token;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        try (exchange) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            Matcher attachment = ATTACHMENT.matcher(path);
            if (!token.equals(exchange.getRequestHeaders().getFirst(tokenHeaderName))) {
                status = 403;
            } else if (exchange.getRequestMethod().equals("POST") && attachment.matches()) {
                byte[] file = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                String name = attachment.group(2) + (attachment.group(3) == null ? "" : "_" + attachment.group(3));
                status = file == null ? 400 : 200;
                if (file != null) {
                    keep(folder.resolve(attachment.group(1)).resolve(name), file);
                }
            } else if (exchange.getRequestMethod().equals("PUT") && path.endsWith("/recordings")) {
                keep(folder.resolve("recordings").resolve(nextRecording() + ".json"), body);
                status = 200;
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
            exchange.sendResponseHeaders(status, -1);
        }
    }

    private synchronized int nextRecording() {
        return recordings++;
    }

    private static void keep(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    /** Returns the content of the part named "file" of a multipart/form-data body, or null. */
    private static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String delimiter = "--" + contentType.substring(at + 9);
        byte[] partEnd = ("\r\n" + delimiter).getBytes(StandardCharsets.US_ASCII);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        for (int start = indexOf(body, delimiter.getBytes(StandardCharsets.US_ASCII), 0); start >= 0; ) {
            int contentStart = indexOf(body, headersEnd, start) + 4;
            int next = indexOf(body, partEnd, contentStart);
            if (contentStart < 4 || next < 0) {
                return null;
            }
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                return Arrays.copyOfRange(body, contentStart, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        UploadServer server = new UploadServer(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
        System.out.println(server.getBaseUrl());
    }
}
