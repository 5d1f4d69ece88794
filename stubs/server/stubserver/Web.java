/*
 * Part of the stand-in servers (ShopServer, LicenceServer, DemoServers): shared HTTP helpers
 * (form decoding, replies, seed-file loading, generated placeholder PNG images). JDK only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Web {
    static final String JSON = "application/json; charset=UTF-8";

    private Web() {
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query string plus an x-www-form-urlencoded body, decoded as UTF-8. */
    static Map<String, String> form(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String b = type != null && type.startsWith("multipart/") ? "" : new String(body, StandardCharsets.UTF_8);
        for (String part : ((q == null ? "" : q) + "&" + b).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            m.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream o = ex.getResponseBody();
        o.write(data);
        o.close();
    }

    static void json(HttpExchange ex, Object v) throws IOException {
        send(ex, 200, JSON, Json.write(v).getBytes(StandardCharsets.UTF_8));
    }

    /** The value as a string; null, missing and "null" all read as "" (contract §1.1). */
    static String s(Map<?, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        String t = v == null ? "" : String.valueOf(v);
        return "null".equals(t) ? "" : t;
    }

    /**
     * Reads a seed file: the test class path copy stubdata/NAME, else the folder named by the
     * system property stubserver.data (default stubs/server/data). Returns section -> rows, each
     * row split on '|'. Blank lines and lines starting with '#' are skipped.
     */
    static Map<String, List<String[]>> seed(String name) {
        try {
            URL u = Web.class.getClassLoader().getResource("stubdata/" + name);
            byte[] data = u != null ? readAll(u.openStream())
                    : Files.readAllBytes(new File(System.getProperty("stubserver.data", "stubs/server/data"), name).toPath());
            Map<String, List<String[]>> map = new LinkedHashMap<String, List<String[]>>();
            List<String[]> cur = null;
            for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) map.put(line.substring(1, line.length() - 1), cur = new ArrayList<String[]>());
                else if (cur != null) cur.add(line.split("\\|", -1));
            }
            return map;
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name + " not found", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A 96x96 placeholder PNG whose colour comes from the name, with a darker frame. */
    static byte[] png(String name) {
        int w = 96, h = 96, c = name.hashCode();
        int r = 96 + (c & 0x7f), g = 96 + ((c >> 8) & 0x7f), bl = 96 + ((c >> 16) & 0x7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0;
            for (int x = 0; x < w; x++) {
                boolean frame = x < 6 || y < 6 || x >= w - 6 || y >= h - 6 || x == y;
                raw[p++] = (byte) (frame ? r / 2 : r);
                raw[p++] = (byte) (frame ? g / 2 : g);
                raw[p++] = (byte) (frame ? bl / 2 : bl);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw);
            d.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ih = new ByteArrayOutputStream();
            DataOutputStream ihd = new DataOutputStream(ih);
            ihd.writeInt(w);
            ihd.writeInt(h);
            ihd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ih.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
