// Stand-in of the app's server (stubs/api-server): one request's parameters.
// Reads the query string, application/x-www-form-urlencoded bodies (Volley) and
// multipart/form-data bodies (loopj uploads); uploaded files are kept as bytes.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {

    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(String path) {
        this.path = path;
    }

    static Req read(String path, String query, String contentType, InputStream body) throws IOException {
        Req req = new Req(path);
        if (query != null) req.parseUrlEncoded(query);
        byte[] data = readAll(body);
        if (data.length > 0) {
            String ct = contentType == null ? "" : contentType;
            if (ct.toLowerCase().startsWith("multipart/form-data")) {
                req.parseMultipart(data, boundaryOf(ct));
            } else {
                req.parseUrlEncoded(new String(data, StandardCharsets.UTF_8));
            }
        }
        return req;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void parseUrlEncoded(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                String b = part.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    private void parseMultipart(byte[] data, String boundary) {
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(data, delim, 0);
        while (start >= 0) {
            int partStart = start + delim.length;
            if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') break;
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(data, delim, partStart);
            if (next < 0) break;
            int partEnd = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd > 0 && headerEnd < partEnd) {
                String headers = new String(data, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                String name = headerValue(headers, "name");
                String filename = headerValue(headers, "filename");
                int bodyStart = headerEnd + 4;
                byte[] body = new byte[Math.max(0, partEnd - bodyStart)];
                System.arraycopy(data, bodyStart, body, 0, body.length);
                if (name != null) {
                    if (filename != null || headers.toLowerCase().contains("content-type: application/octet-stream")) {
                        files.put(name, body);
                    } else {
                        params.put(name, new String(body, StandardCharsets.UTF_8));
                    }
                }
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = key + "=\"";
        int i = headers.indexOf("; " + marker);
        if (i < 0) i = headers.indexOf(";" + marker);
        if (i < 0) return null;
        int from = headers.indexOf(marker, i) + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** The value, or null when the parameter is absent. */
    public String opt(String name) {
        return params.get(name);
    }

    /** The value; an absent or empty parameter answers MISSING_PARAMETER. */
    public String need(String name) throws ApiError {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw new ApiError(ApiError.MISSING_PARAMETER, name, "missing parameter " + name);
        }
        return v;
    }

    public int needInt(String name) throws ApiError {
        String v = need(name);
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.MISSING_PARAMETER, name, "not a number: " + name + "=" + v);
        }
    }

    public int optInt(String name, int def) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long optLong(String name, long def) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
