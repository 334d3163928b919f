// Stand-in for the Aliyun OSS server: serves on loopback the multipart calls of the OSS SDK's
// resumable upload (initiate, upload part, list parts, complete, abort), keeps the objects in
// memory and answers 403 unless a request is signed (OSS v1) with the key pair it was started with.
// Plain sockets rather than com.sun.net.httpserver, which rewrites header names ("Content-type")
// while the SDK looks response headers up by their exact names ("Content-Type").
package oss.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OssServer {

    /** Query parameters that are part of the signed resource. */
    private static final List<String> SUB_RESOURCES = Arrays.asList("acl", "uploads", "uploadId",
            "partNumber", "append", "position", "security-token", "tagging", "symlink", "objectMeta",
            "restore", "sequential", "x-oss-process", "response-cache-control",
            "response-content-disposition", "response-content-encoding", "response-content-language",
            "response-content-type", "response-expires");

    private static class Upload {
        final String object;
        final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

        Upload(String object) {
            this.object = object;
        }
    }

    private static class Response {
        final int status;
        final String xml;
        String etag;

        Response(int status, String xml) {
            this.status = status;
            this.xml = xml;
        }
    }

    private final String accessKeyId;
    private final String accessKeySecret;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile long partDelayMillis;

    /** Starts serving on 127.0.0.1 on a free port. */
    public OssServer(String accessKeyId, String accessKeySecret) throws IOException {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** The stored object, or null. */
    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** "METHOD path?query" of every request received, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Holds each upload-part answer back this long, so that a test can cancel mid-upload. */
    public void setPartDelayMillis(long millis) {
        partDelayMillis = millis;
    }

    public void stop() throws IOException {
        serverSocket.close();
        executor.shutdownNow();
    }

    /** HTTP/1.1 with keep-alive and Content-Length bodies, which is what the SDK's client sends. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = s.getOutputStream()) {
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("Content-Length", "0"))];
                for (int read = 0; read < body.length; ) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                requests.add(parts[0] + " " + parts[1]);
                Response response;
                try {
                    response = handle(parts[0], URI.create(parts[1]), headers, body);
                } catch (Exception e) {
                    response = error(500, "InternalError");
                }
                byte[] xml = response.xml == null ? new byte[0] : response.xml.getBytes(StandardCharsets.UTF_8);
                StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " "
                        + (response.status < 300 ? "OK" : "Error") + "\r\n");
                head.append("x-oss-request-id: ").append(UUID.randomUUID()).append("\r\n");
                head.append("Date: ").append(httpDate(new Date())).append("\r\n");
                if (response.etag != null) {
                    head.append("ETag: ").append(response.etag).append("\r\n");
                }
                if (response.xml != null) {
                    head.append("Content-Type: application/xml\r\n");
                }
                head.append("Content-Length: ").append(xml.length).append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(xml);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away (e.g. a cancelled upload)
        }
    }

    private Response handle(String method, URI uri, Map<String, String> headers, byte[] body) throws Exception {
        Map<String, String> query = new TreeMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // Path style: /bucket/key
        String object = uri.getPath().substring(1);
        String denied = checkSignature(method, object, headers, query);
        if (denied != null) {
            return error(403, denied);
        }
        int slash = object.indexOf('/');
        String bucketAndKey = "<Bucket>" + object.substring(0, slash) + "</Bucket><Key>"
                + escape(object.substring(slash + 1)) + "</Key>";
        if ("POST".equals(method) && query.containsKey("uploads")) {
            String uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            uploads.put(uploadId, new Upload(object));
            return xml("<InitiateMultipartUploadResult>" + bucketAndKey + "<UploadId>" + uploadId
                    + "</UploadId></InitiateMultipartUploadResult>");
        }
        Upload upload = uploads.get(query.getOrDefault("uploadId", ""));
        // Any request that neither initiates an upload nor names a known uploadId for this object,
        // such as a plain PutObject or GetObject, gets 405 or 404 here, whereas OSS serves those
        // object calls.
        if (upload == null || !upload.object.equals(object)) {
            return error(query.containsKey("uploadId") ? 404 : 405, query.containsKey("uploadId") ? "NoSuchUpload" : "MethodNotAllowed");
        }
        if ("PUT".equals(method) && query.containsKey("partNumber")) {
            if (partDelayMillis > 0) {
                Thread.sleep(partDelayMillis);
            }
            // Part numbers, part sizes and Content-MD5 go unchecked here; OSS accepts only part
            // numbers 1 to 10000, rejects a Content-MD5 that does not match the body, and at
            // completion refuses parts other than the last that are smaller than 100 KB.
            upload.parts.put(Integer.parseInt(query.get("partNumber")), body);
            Response response = new Response(200, null);
            response.etag = etag(body);
            return response;
        } else if ("GET".equals(method)) {
            // IsTruncated is always false and max-parts and part-number-marker are ignored, so
            // every part comes back in one page, while OSS pages the list, at 1000 parts by
            // default.
            StringBuilder sb = new StringBuilder("<ListPartsResult>" + bucketAndKey + "<UploadId>"
                    + query.get("uploadId") + "</UploadId><IsTruncated>false</IsTruncated>");
            String now = isoDate(new Date());
            for (Map.Entry<Integer, byte[]> part : new TreeMap<>(upload.parts).entrySet()) {
                sb.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>")
                        .append(now).append("</LastModified><ETag>").append(escape(etag(part.getValue())))
                        .append("</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            return xml(sb.append("</ListPartsResult>").toString());
        } else if ("POST".equals(method)) {
            // Only the part numbers in the completion body are read: the ETags listed with them
            // are not compared with the stored parts and their order is not checked, where OSS
            // answers InvalidPart or InvalidPartOrder.
            Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            int count = 0;
            while (m.find()) {
                byte[] part = upload.parts.get(Integer.parseInt(m.group(1)));
                if (part == null) {
                    return error(400, "InvalidPart");
                }
                joined.write(part);
                count++;
            }
            byte[] data = joined.toByteArray();
            objects.put(object, data);
            uploads.remove(query.get("uploadId"));
            String tag = etag(data);
            return xml("<CompleteMultipartUploadResult><Location>" + getEndpoint() + "/" + escape(object)
                    + "</Location>" + bucketAndKey + "<ETag>" + escape(tag.substring(0, tag.length() - 1) + "-" + count + "\"")
                    + "</ETag></CompleteMultipartUploadResult>");
        } else if ("DELETE".equals(method)) {
            uploads.remove(query.get("uploadId"));
            return new Response(204, null);
        }
        return error(405, "MethodNotAllowed");
    }

    /** Null when the Authorization header signs this request with the server's key pair, else the error code. */
    private String checkSignature(String method, String object, Map<String, String> headers, Map<String, String> query)
            throws Exception {
        String authorization = headers.get("Authorization");
        if (authorization == null || !authorization.startsWith("OSS ") || authorization.indexOf(':') < 0) {
            return "AccessDenied";
        }
        String credentials = authorization.substring(4);
        int colon = credentials.lastIndexOf(':');
        if (!credentials.substring(0, colon).equals(accessKeyId)) {
            return "InvalidAccessKeyId";
        }
        // Unlike OSS, which rejects a request whose Date is more than 15 minutes off its own clock
        // (RequestTimeTooSkewed), this stub signs whatever Date header it gets and never compares
        // it with the current time.
        StringBuilder toSign = new StringBuilder(method).append('\n')
                .append(headers.getOrDefault("Content-MD5", "")).append('\n')
                .append(headers.getOrDefault("Content-Type", "")).append('\n')
                .append(headers.getOrDefault("Date", "")).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            String name = h.getKey().toLowerCase(Locale.ROOT);
            if (name.startsWith("x-oss-")) {
                ossHeaders.put(name, h.getValue());
            }
        }
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        toSign.append('/').append(object);
        char separator = '?';
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (SUB_RESOURCES.contains(q.getKey())) {
                toSign.append(separator).append(q.getKey());
                if (!q.getValue().isEmpty()) {
                    toSign.append('=').append(q.getValue());
                }
                separator = '&';
            }
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(credentials.substring(colon + 1)) ? null : "SignatureDoesNotMatch";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static String etag(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.append('"').toString();
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Response xml(String xml) {
        return new Response(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    private static Response error(int status, String code) {
        return new Response(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + code + "</Message><RequestId>" + UUID.randomUUID()
                + "</RequestId><HostId>127.0.0.1</HostId></Error>");
    }
}
