/*
 * Stands in for the demos' servers, on one local port:
 * - POST /validateapp/businessServlet, form field reqData = {"msgHead":{"txnCode":..},"msgBody":{..}}:
 *   txnCode "100001" identity check and "100101" travel check (Demo3ResultActivity, originally
 *   https://203.0.113.2:9890): a small working check over data/demo.txt (format error "4", known person
 *   and matching item "1", mismatch "2", unknown person "3", empty item ""; travelInfo "true" only for
 *   a matching trip); txnCode "100002" ID-card OCR (Demo1Activity, originally https://203.0.113.10:9890):
 *   a plain stand-in that cannot read a card, answering every decodable JPEG/PNG photo with the first
 *   person's card of demo.txt and anything else with state "0".
 * - POST /faceRecognizer/FaceRecognizierServlet (UploadFileManager, originally http://192.168.50.22:7001):
 *   a plain stand-in that takes the multipart upload and reports the parts it received.
 * Run alone: java stubserver.DemoServers [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DemoServers {
    public static final int DEFAULT_PORT = 9890;
    public static final String VALIDATE_PATH = "/validateapp/businessServlet";
    public static final String UPLOAD_PATH = "/faceRecognizer/FaceRecognizierServlet";
    private static final List<String> EDUCATION = Arrays.asList("小学", "初中", "高中", "中专", "大专", "本科", "硕士", "博士");
    private final HttpServer http;
    private final List<String[]> people, trips;

    public static void main(String[] args) throws IOException {
        DemoServers s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[DemoServers] listening on 127.0.0.1:" + s.port() + VALIDATE_PATH + " and " + UPLOAD_PATH);
    }

    public static DemoServers start(int port) throws IOException {
        return new DemoServers(port);
    }

    private DemoServers(int port) throws IOException {
        Map<String, List<String[]>> seed = Web.seed("demo.txt");
        people = seed.get("person");
        trips = seed.get("trip");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
        http.createContext(VALIDATE_PATH, ex -> {
            try {
                Web.json(ex, business(Web.form(ex, Web.body(ex)).get("reqData")));
            } finally {
                ex.close();
            }
        });
        http.createContext(UPLOAD_PATH, ex -> {
            try {
                Web.json(ex, upload(ex));
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private Map<String, Object> business(String reqData) {
        Map<?, ?> req = Json.object(reqData), head = Json.object(req.get("msgHead")), b = Json.object(req.get("msgBody"));
        String code = Web.s(head, "txnCode");
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        if ("100001".equals(code)) {
            String[] p = person(Web.s(b, "idNo"));
            body.put("idNoRes", !idOk(Web.s(b, "idNo")) ? "4" : p == null ? "3" : p[0].equals(Web.s(b, "username")) ? "1" : "2");
            body.put("mobileNoRes", check(Web.s(b, "mobileNo"), Web.s(b, "mobileNo").matches("1\\d{10}"), p, p == null ? null : p[5]));
            for (String k : new String[]{"cardNo", "cardNo1", "cardNo2", "cardNo3"}) {
                String v = Web.s(b, k);
                body.put(k + "Res", check(v, luhn(v), p, p != null && Arrays.asList(p[6].split(",")).contains(v) ? v : null));
            }
            body.put("acNoRes", check(Web.s(b, "acNo"), EDUCATION.contains(Web.s(b, "acNo")), p, p == null ? null : p[7]));
        } else if ("100101".equals(code)) {
            body.put("travelInfo", String.valueOf(travel(b)));
        } else if ("100002".equals(code)) {
            body.put("result", Json.write(ocr(Web.s(b, "strImg"))));
        }
        Map<String, Object> h = new LinkedHashMap<String, Object>();
        h.put("txnCode", code);
        h.put("reqSeq", Web.s(head, "reqSeq"));
        h.put("rspCode", body.isEmpty() ? "9999" : "0000");
        h.put("rspMsg", body.isEmpty() ? "未知的交易" : "成功");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("msgHead", h);
        out.put("msgBody", body);
        System.out.println("[DemoServers] " + code + " -> " + Json.write(body));
        return out;
    }

    /** "" when empty, "4" bad format, "3" unknown person, "1" when it equals the person's value, else "2". */
    private static String check(String v, boolean formatOk, String[] person, String known) {
        return v.isEmpty() ? "" : !formatOk ? "4" : person == null ? "3" : v.equals(known) ? "1" : "2";
    }

    private String[] person(String idNo) {
        for (String[] p : people) if (p[4].equalsIgnoreCase(idNo)) return p;
        return null;
    }

    /** 18 characters with the GB 11643 check character. */
    private static boolean idOk(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 16-19 digits passing the Luhn check. */
    private static boolean luhn(String n) {
        if (!n.matches("\\d{16,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private boolean travel(Map<?, ?> b) {
        String[] p = person(Web.s(b, "custId"));
        String from = Web.s(b, "beginDate"), to = Web.s(b, "endDate");
        if (p == null || !p[0].equals(Web.s(b, "custName")) || !from.matches("\\d{8}") || !to.matches("\\d{8}")) return false;
        for (String[] t : trips) {
            if (t[0].equalsIgnoreCase(p[4]) && t[1].compareTo(from) >= 0 && t[1].compareTo(to) <= 0
                    && city(t[2]).equals(city(Web.s(b, "orgCityName"))) && city(t[3]).equals(city(Web.s(b, "desCityName")))) return true;
        }
        return false;
    }

    private static String city(String c) {
        c = c.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private Map<String, Object> ocr(String strImg) {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(strImg.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        boolean photo = img.length > 3 && (img[0] == (byte) 0xff && img[1] == (byte) 0xd8 || img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N');
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("state", photo ? "1" : "0");
        if (photo) {
            String[] p = people.get(0);
            Map<String, Object> d = new LinkedHashMap<String, Object>();
            d.put("name", p[0]);
            d.put("sex", p[1]);
            d.put("nation", p[2]);
            d.put("address", p[3]);
            d.put("number", p[4]);
            r.put("data", d);
        } else r.put("msg", "无法识别的图片");
        return r;
    }

    /** Reports each multipart part: files by their size in bytes, text fields by their value. */
    private static Map<String, Object> upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String all = new String(Web.body(ex), StandardCharsets.ISO_8859_1);
        if (m.find()) {
            for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (end < 0 || !name.find() || name.start() > end) continue;
                String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
                out.put(name.group(1), part.substring(0, end).contains("filename=") ? String.valueOf(content.length())
                        : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        boolean ok = out.containsKey("image") && out.containsKey("video");
        out.put("rescode", ok ? "0" : "1");
        out.put("resdes", ok ? "上传成功" : "缺少image或video文件");
        System.out.println("[DemoServers] upload -> " + Json.write(out));
        return out;
    }
}
