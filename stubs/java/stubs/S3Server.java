// Stand-in for Amazon S3 (the avatar upload of the AWS Android SDK, AppConfiguration.S3_ENDPOINT): an in-process HTTP
// server on 127.0.0.1 that keeps the objects of path-style PUT /bucket/key (aws-chunked bodies decoded; the ETag is
// the quoted MD5 hex of the bytes, as the SDK checks) and gives them back on GET /bucket/key.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class S3Server {
    private final HttpServer http;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>(); // "bucket/key" (percent-decoded) -> bytes
    private final Map<String, String> types = new ConcurrentHashMap<>();   // "bucket/key" -> Content-Type

    private S3Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static S3Server start() {
        try {
            return new S3Server();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The bytes stored under "bucket/key" (key percent-decoded), null when none. */
    public byte[] object(String bucketAndKey) {
        return objects.get(bucketAndKey);
    }

    private void handle(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring(1);
        byte[] in = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("PUT")) {
            boolean chunked = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(ex.getRequestHeaders().getFirst("x-amz-content-sha256"));
            byte[] data = chunked ? dechunk(in) : in;
            objects.put(key, data);
            types.put(key, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (objects.containsKey(key)) {
            ex.getResponseHeaders().set("Content-Type", types.get(key));
            ex.sendResponseHeaders(200, objects.get(key).length);
            ex.getResponseBody().write(objects.get(key));
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    /** aws-chunked: "<hex length>;chunk-signature=<sig>\r\n<bytes>\r\n" ... up to the chunk of length 0. */
    private static byte[] dechunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0;;) {
            int eol = i;
            while (in[eol] != '\r') {
                eol++;
            }
            int len = Integer.parseInt(new String(in, i, eol - i, StandardCharsets.US_ASCII).split(";")[0], 16);
            if (len == 0) {
                return out.toByteArray();
            }
            out.write(in, eol + 2, len);
            i = eol + 2 + len + 2;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
