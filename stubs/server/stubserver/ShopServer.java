/*
 * Stands in for the shop's backend server: NetUtils.baseUrl
 * http://shop-server.example:7182/zh/pages/ServerDispatch/doExecute.do (form fields TXNCODE + reqStr),
 * serving every TXNCODE of shared/server-contract.md from state kept while it runs (seeded from
 * data/shop.txt), plus the files its replies name: /img/NAME.png (generated placeholders),
 * /upload/... (avatars from 10504), /web/KEY.html (banner and article pages), /download/APK (update
 * file) and /zh/notify.htm (LianLian payment notify: credits a recharge or marks an order paid).
 * userId is "U" + phone, so ids stay valid across restarts. Run alone: java stubserver.ShopServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {
    public static final int DEFAULT_PORT = 7182;
    public static final String PATH = "/zh/pages/ServerDispatch/doExecute.do";
    private static final BigDecimal PT_FEE = new BigDecimal("10.00"), PT_FULL = new BigDecimal("99"),
            JJ_FEE = new BigDecimal("20.00"), JJ_FULL = new BigDecimal("199"),
            CUT_FULL = new BigDecimal("200"), CUT = new BigDecimal("20.00");
    private static final long DAY = 24L * 3600 * 1000;

    /** The newest app version; 10100 offers the update when the sent version is older. Tests may change it. */
    public volatile String latestVersion;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String host;
    private final Map<String, String> shop = new HashMap<String, String>();
    private final Map<String, List<String[]>> seed;
    private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    private final Map<String, Spec> specs = new HashMap<String, Spec>();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> owner = new HashMap<String, String>();
    private final Map<String, String[]> recharges = new HashMap<String, String[]>();
    private final Map<String, String[]> sms = new HashMap<String, String[]>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final Set<String> verified = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, String[]> pages = new HashMap<String, String[]>();
    private final List<String[]> feedback = new ArrayList<String[]>();
    private final Random random = new Random();
    private int seq = 1000;

    static class Goods {
        String id, name, cat1, cat2, flags, active, activeName, sales, discount, tradeCount, des;
        List<Spec> specs = new ArrayList<Spec>();
    }

    static class Spec {
        String id, name, unit;
        BigDecimal price, trade;
        int store;
        Goods g;
    }

    static class Line {
        String pk, specId, tradeType;
        int count;
    }

    static class User {
        String id, phone, password, name = "", sex = "", company = "", pic = "";
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        List<Line> cart = new ArrayList<Line>();
        List<String> favs = new ArrayList<String>();
        List<Map<String, Object>> addrs = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> txns = new ArrayList<Map<String, Object>>();
    }

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("[ShopServer] listening on 127.0.0.1:" + s.port() + PATH);
    }

    /** Starts a server with fresh seed state on 127.0.0.1:port. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        host = "http://shop-server.example:" + http.getAddress().getPort();
        seed = Web.seed("shop.txt");
        load();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ShopServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to the phone (any type), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    // ------------------------------------------------------------------ seed

    private void load() {
        for (String[] r : seed.get("shop")) shop.put(r[0], r[1]);
        latestVersion = shop.get("latestVersion");
        for (String[] r : seed.get("goods")) {
            Goods g = new Goods();
            g.id = r[0]; g.name = r[1]; g.cat1 = r[2]; g.cat2 = r[3]; g.flags = r[4]; g.active = r[5];
            g.activeName = r[6]; g.sales = r[7]; g.discount = r[8]; g.tradeCount = r[9]; g.des = r[11];
            for (String sp : r[10].split(";")) {
                String[] f = sp.split(":", -1);
                Spec s = new Spec();
                s.id = g.id + "-" + (g.specs.size() + 1); s.name = f[0]; s.unit = f[1]; s.price = new BigDecimal(f[2]);
                s.trade = f[3].isEmpty() ? null : new BigDecimal(f[3]); s.store = Integer.parseInt(f[4]); s.g = g;
                g.specs.add(s);
                specs.put(s.id, s);
            }
            goods.put(g.id, g);
        }
        for (String[] r : seed.get("banner")) pages.put(r[0], new String[]{r[1], r[2]});
        for (String[] r : seed.get("article")) pages.put(r[0], new String[]{r[2], r[5]});
        for (String[] r : seed.get("user")) {
            User u = user("U" + r[0], true);
            u.password = r[1]; u.name = r[2]; u.sex = r[3]; u.company = r[4];
            String[] h = r[5].isEmpty() ? new String[0] : r[5].split(",");
            for (int i = 0; i < h.length; i++) {
                String[] t = h[i].split(":");
                BigDecimal a = new BigDecimal(t[1]);
                u.balance = "01".equals(t[0]) ? u.balance.add(a) : u.balance.subtract(a);
                txn(u, t[0], a, new Date(System.currentTimeMillis() - (h.length - i) * DAY));
            }
        }
        for (String[] r : seed.get("address")) {
            Map<String, Object> a = addr(r[1], r[2], r[3], r[4], r[5], r[6]);
            a.put("bz1", r[7]);
            users.get("U" + r[0]).addrs.add(a);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath();
        try {
            if (p.equals(PATH)) {
                Map<String, String> f = Web.form(ex, Web.body(ex));
                Web.json(ex, txn(f.get("TXNCODE"), f.get("reqStr")));
            } else if (p.startsWith("/img/")) {
                Web.send(ex, 200, "image/png", Web.png(p.substring(5)));
            } else if (p.startsWith("/upload/") && upload(p.substring(8)) != null) {
                byte[] b = upload(p.substring(8));
                Web.send(ex, 200, b.length > 1 && b[0] == (byte) 0xff && b[1] == (byte) 0xd8 ? "image/jpeg" : "image/png", b);
            } else if (p.startsWith("/web/") && p.endsWith(".html") && pages.containsKey(p.substring(5, p.length() - 5))) {
                String[] pg = pages.get(p.substring(5, p.length() - 5));
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + pg[0] + "</title></head><body><h2>" + pg[0] + "</h2><p>" + pg[1] + "</p>"
                        + "<img src=\"/img/" + p.substring(5, p.length() - 5) + ".png\"></body></html>";
                Web.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (p.equals("/download/" + shop.get("apk"))) {
                Web.send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (p.equals("/zh/notify.htm")) {
                Web.json(ex, notify(new String(Web.body(ex), StandardCharsets.UTF_8)));
            } else {
                Web.send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + p).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Web.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The update file: a small zip standing in for the APK of latestVersion. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        // The zip holds only README.txt, with no manifest and no signature, so Android's package
        // installer cannot install it as it would a real update package.
        z.putNextEntry(new ZipEntry("README.txt"));
        z.write(("ZH-EBusiness " + latestVersion + " (stand-in update file)\n").getBytes(StandardCharsets.UTF_8));
        z.close();
        return b.toByteArray();
    }

    /** LianLian-style notify: {"no_order":id,"result_pay":"SUCCESS"} settles that order or recharge. */
    private synchronized Map<String, Object> notify(String body) {
        Map<?, ?> m = Json.object(body);
        String id = Web.s(m, "no_order");
        boolean ok = "SUCCESS".equals(Web.s(m, "result_pay"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String[] r = recharges.get(id);
        Map<String, Object> ord = orders.get(id);
        if (r == null && ord == null) {
            out.put("ret_code", "9999");
            out.put("ret_msg", "订单不存在");
            return out;
        }
        if (ok && r != null && !"1".equals(r[3])) {
            r[3] = "1";
            User u = users.get(r[0]);
            u.balance = u.balance.add(new BigDecimal(r[1]));
            txn(u, "01", new BigDecimal(r[1]), new Date());
        } else if (ok && ord != null && ("0".equals(ord.get("status")) || "5".equals(ord.get("status")))) {
            ord.put("status", "1");
        }
        out.put("ret_code", "0000");
        out.put("ret_msg", "交易成功");
        return out;
    }

    // ------------------------------------------------------------------ TXN dispatch

    synchronized Map<String, Object> txn(String code, String reqStr) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("rescode", "0");
        out.put("resdes", "成功");
        try {
            Object parsed;
            try {
                parsed = Json.parse(reqStr);
            } catch (IllegalArgumentException e) {
                throw new Fail("1", "请求参数格式有误");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> q = parsed instanceof Map ? (Map<String, Object>) parsed : new HashMap<String, Object>();
            dispatch(code == null ? "" : code, q, out);
        } catch (Fail f) {
            out.clear();
            out.put("rescode", f.code);
            out.put("resdes", f.getMessage());
        }
        System.out.println("[ShopServer] " + code + " -> " + out.get("rescode") + " " + out.get("resdes"));
        return out;
    }

    private void dispatch(String code, Map<String, Object> q, Map<String, Object> out) {
        switch (code) {
            case "10100":
                out.put("isUpdate", newer(latestVersion, s(q, "version")) ? "true" : "false");
                out.put("version", latestVersion);
                out.put("downloadUrl", host + "/download/" + shop.get("apk"));
                break;
            case "10101": {
                List<Object> l = list(out);
                for (String[] r : seed.get("banner")) l.add(map("logo", img(r[0]), "title", r[1], "url", web(r[0])));
                break;
            }
            case "10200": {
                List<Object> l = list(out);
                for (String[] r : seed.get("category")) l.add(map("name", r[1], "picUrl", img("cat" + r[0]), "value", r[0]));
                break;
            }
            case "10201": codes(s(q, "codeGroup"), list(out)); break;
            case "10202": goodsList(q, list(out)); break;
            case "10203": detail(q, out); break;
            case "10204":
                if (s(q, "trade_code").isEmpty()) throw fail("请输入邀请码");
                if (!tradeCode(s(q, "trade_code"))) throw fail("邀请码无效");
                break;
            case "10301": orderList(me(q), s(q, "status"), list(out)); break;
            case "10302": out.putAll(order(me(q), s(q, "orderId"))); break;
            case "10303": out.put("pkShopCar", addToCart(me(q), q)); break;
            case "10304": {
                User u = me(q);
                if ("1".equals(s(q, "deleteType"))) u.cart.clear();
                else if ("0".equals(s(q, "deleteType"))) u.cart.remove(line(u, s(q, "pkShopCar")));
                else throw fail("删除类型有误");
                break;
            }
            case "10305": {
                User u = me(q);
                Line l = line(u, s(q, "pkShopCar"));
                int n = num(s(q, "count"));
                if (n <= 0) u.cart.remove(l);
                else if (n > specs.get(l.specId).store) throw fail("库存不足");
                else l.count = n;
                out.put("pkShopCar", n <= 0 ? "0" : l.pk);
                out.put("totalPrice", cartTotal(u));
                break;
            }
            case "10306": {
                User u = me(q);
                List<Object> l = list(out);
                for (Line c : u.cart) {
                    Spec sp = specs.get(c.specId);
                    l.add(map("pkShopCar", c.pk, "productId", sp.g.id, "specId", sp.id, "productName", sp.g.name,
                            "logoPic", img("g" + sp.g.id), "spec", sp.name, "unit", sp.unit, "price", money(unit(sp, c.tradeType)),
                            "count", "" + c.count, "tradeType", c.tradeType, "pkAppUser", u.id));
                }
                out.put("totalPrice", cartTotal(u));
                break;
            }
            case "10307": submit(me(q), q, out); break;
            case "10308": {
                String st = s(q, "state");
                if (!st.matches("[0-5]")) throw fail("订单状态有误");
                if (recharges.containsKey(s(q, "orderId"))) {
                    String[] r = recharges.get(s(q, "orderId"));
                    if (!"1".equals(r[3])) r[3] = st;
                    break;
                }
                Map<String, Object> o = orders.get(s(q, "orderId"));
                if (o == null) throw fail("订单不存在");
                o.put("status", st);
                if (s(q, "payType").matches("[0-4]")) o.put("payType", s(q, "payType"));
                break;
            }
            case "10309": wxPrepay(me(q), s(q, "orderId"), out); break;
            case "10313": out.putAll(quote(me(q), q)); break;
            case "10314": {
                List<Object> all = new ArrayList<Object>();
                for (String[] r : seed.get("article")) {
                    if (!r[1].equals(s(q, "bz1"))) continue;
                    List<Object> pics = new ArrayList<Object>();
                    for (int i = 1; i <= Math.min(9, Integer.parseInt(r[4])); i++) pics.add(map("picurl", img(r[0] + "_" + i)));
                    all.add(map("merName", r[2], "merInfo", r[3], "url", web(r[0]), "piclist", pics));
                }
                list(out).addAll(page(all, q));
                break;
            }
            case "10501": {
                String phone = phone(q);
                if (users.containsKey("U" + phone)) throw fail("该手机号已注册");
                if (!verified.remove(phone + "/0")) throw fail("请先验证手机号");
                User u = user("U" + phone, true);
                u.password = password(s(q, "userPassword"));
                out.put("userId", u.id);
                break;
            }
            case "10502": {
                User u = users.get("U" + s(q, "userPhone"));
                if (u == null || u.password == null || !u.password.equals(s(q, "userPassword"))) throw fail("手机号或密码错误");
                out.put("userId", u.id);
                out.put("userPic", u.pic);
                out.put("userName", u.name);
                break;
            }
            case "10503": {
                String phone = phone(q);
                User u = users.get("U" + phone);
                if (u == null) throw fail("该手机号未注册");
                if (!s(q, "newPassword").equals(s(q, "confNewPassword"))) throw fail("两次输入的密码不一致");
                String pw = password(s(q, "newPassword"));
                if (!verified.remove(phone + "/3")) throw fail("请先验证手机号");
                u.password = pw;
                break;
            }
            case "10504": editProfile(me(q), q); break;
            case "10506": {
                User u = me(q);
                out.putAll(map("userPic", u.pic, "userName", u.name, "userPhone", u.phone, "sex", u.sex, "companyName", u.company));
                break;
            }
            case "10507": {
                User u = me(q);
                if (u.password == null || !u.password.equals(s(q, "oldPassword"))) throw fail("原密码错误");
                if (!s(q, "newPassword").equals(s(q, "confNewPassword"))) throw fail("两次输入的密码不一致");
                u.password = password(s(q, "newPassword"));
                break;
            }
            case "10508": {
                List<Object> l = list(out);
                for (Map<String, Object> a : me(q).addrs) l.add(new LinkedHashMap<String, Object>(a));
                break;
            }
            case "10509": {
                User u = me(q);
                if (u.addrs.size() >= 5) throw fail("最多只能添加5个收货地址");
                if (s(q, "receiver").isEmpty() || s(q, "tel").isEmpty() || s(q, "address").isEmpty()) throw fail("请填写完整的收货信息");
                Map<String, Object> a = addr(s(q, "receiver"), s(q, "tel"), s(q, "province"), s(q, "city"), s(q, "area"), s(q, "address"));
                a.put("bz1", "0");
                u.addrs.add(a);
                if ("1".equals(s(q, "bz1")) || u.addrs.size() == 1) makeDefault(u, a);
                out.put("pkAddress", a.get("pkAddress"));
                break;
            }
            case "10510": {
                User u = me(q);
                Map<String, Object> a = address(u, s(q, "pkAddress"));
                u.addrs.remove(a);
                if ("1".equals(a.get("bz1")) && !u.addrs.isEmpty()) u.addrs.get(0).put("bz1", "1");
                break;
            }
            case "10511": {
                if (s(q, "feedback").trim().isEmpty()) throw fail("请输入反馈内容");
                feedback.add(new String[]{s(q, "userId"), s(q, "feedback"), s(q, "contact"), now("yyyy-MM-dd HH:mm:ss")});
                System.out.println("[ShopServer] feedback #" + feedback.size() + " from " + s(q, "userId") + ": " + s(q, "feedback"));
                out.put("feedbackId", "" + feedback.size());
                break;
            }
            case "10512": {
                User u = me(q);
                Map<String, Object> a = address(u, s(q, "pkAddress"));
                if (!(s(q, "receiver").isEmpty() && s(q, "tel").isEmpty() && s(q, "address").isEmpty())) {
                    for (String k : new String[]{"receiver", "tel", "address", "province", "city", "area"}) a.put(k, s(q, k));
                }
                if ("1".equals(s(q, "bz1"))) makeDefault(u, a);
                else if ("0".equals(s(q, "bz1"))) a.put("bz1", "0");
                break;
            }
            case "10513": out.put("amount", money(me(q).balance)); break;
            case "10514": list(out).addAll(page(new ArrayList<Object>(me(q).txns), q)); break;
            case "10515": {
                User u = me(q);
                BigDecimal amt;
                try {
                    amt = new BigDecimal(s(q, "rechargeAmount"));
                } catch (NumberFormatException e) {
                    throw fail("充值金额有误");
                }
                if (amt.signum() <= 0) throw fail("充值金额有误");
                if (!s(q, "rechargeChannel").matches("[123]")) throw fail("充值渠道有误");
                String id = "R" + now("yyyyMMdd") + (++seq);
                recharges.put(id, new String[]{u.id, money(amt), s(q, "rechargeChannel"), "0"});
                out.put("orderId", id);
                out.put("notifyUrl", host + "/zh/notify.htm");
                break;
            }
            case "10516": {
                User u = me(q);
                Map<String, Object> o = order(u, s(q, "orderId"));
                if (!"0".equals(o.get("status"))) throw fail("该订单无需支付");
                BigDecimal m = new BigDecimal((String) o.get("payMoney"));
                if (u.balance.compareTo(m) < 0) throw fail("钱包余额不足");
                u.balance = u.balance.subtract(m);
                txn(u, "02", m, new Date());
                o.put("status", "1");
                o.put("payType", "4");
                break;
            }
            case "10517": {
                User u = me(q);
                if (!goods.containsKey(s(q, "productId"))) throw fail("商品不存在");
                String key = s(q, "productId") + "/" + ("1".equals(s(q, "tradeType")) ? "1" : "0");
                if ("0".equals(s(q, "oprType"))) {
                    if (!u.favs.contains(key)) u.favs.add(0, key);
                } else if ("1".equals(s(q, "oprType"))) u.favs.remove(key);
                else throw fail("操作类型有误");
                break;
            }
            case "10518": {
                User u = me(q);
                List<Object> all = new ArrayList<Object>();
                for (String key : u.favs) all.add(item(goods.get(key.split("/")[0]), u, key.split("/")[1]));
                list(out).addAll(page(all, q));
                break;
            }
            case "10701": {
                String phone = phone(q), type = s(q, "type");
                if ("0".equals(type) && users.containsKey("U" + phone)) throw fail("该手机号已注册");
                if ("3".equals(type) && !users.containsKey("U" + phone)) throw fail("该手机号未注册");
                String c = String.format("%06d", random.nextInt(1000000));
                sms.put(phone + "/" + type, new String[]{c, "" + System.currentTimeMillis()});
                lastSms.put(phone, c);
                System.out.println("[ShopServer] SMS to " + phone + " (type " + type + "): 验证码 " + c);
                break;
            }
            case "10702": {
                String key = s(q, "userPhone") + "/" + s(q, "type");
                String[] c = sms.get(key);
                if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 10 * 60 * 1000L) throw fail("验证码已失效，请重新获取");
                if (!c[0].equals(s(q, "checkCode"))) throw fail("验证码错误");
                sms.remove(key);
                verified.add(key);
                break;
            }
            default:
                throw new Fail("9", "未知的交易码：" + code);
        }
    }

    // ------------------------------------------------------------------ goods

    private void codes(String group, List<Object> l) {
        if ("PCA".equals(group) || "org".equals(group)) {
            int pi = 0;
            for (String[] r : seed.get("pca")) {
                pi++;
                List<Object> cities = new ArrayList<Object>();
                int ci = 0;
                for (String c : r[1].split(";")) {
                    String[] ca = c.split(":", -1);
                    String cv = String.valueOf(100000 + pi * 10000 + (++ci) * 100);
                    List<Object> areas = new ArrayList<Object>();
                    int ai = 0;
                    for (String a : ca[1].split(",")) if (!a.isEmpty()) areas.add(map("name", a, "value", "" + (Integer.parseInt(cv) + (++ai))));
                    cities.add(map("name", ca[0], "value", cv, "list", areas));
                    if ("org".equals(group)) l.add(map("name", ca[0], "value", cv));
                }
                if ("PCA".equals(group)) l.add(map("name", r[0], "value", "" + (100000 + pi * 10000), "list", cities));
            }
        } else if ("industry".equals(group)) {
            l.add(map("name", "全部", "value", "", "count", "" + goods.size(), "list", new ArrayList<Object>()));
            for (String[] r : seed.get("category")) {
                if (r[2].isEmpty()) continue;
                List<Object> subs = new ArrayList<Object>();
                subs.add(map("name", "全部", "value", r[0]));
                for (String sv : r[2].split(",")) subs.add(map("name", sv.split(":")[1], "value", sv.split(":")[0]));
                int n = 0;
                for (Goods g : goods.values()) if (g.cat1.equals(r[0])) n++;
                l.add(map("name", r[1], "value", r[0], "count", "" + n, "list", subs));
            }
        } else throw fail("未知的代码组");
    }

    private boolean tradeCode(String c) {
        return Arrays.asList(shop.get("tradeCodes").split(",")).contains(c);
    }

    private void goodsList(Map<String, Object> q, List<Object> l) {
        User u = user(s(q, "userId"), false);
        String code = s(q, "trade_code"), tt = code.isEmpty() ? "0" : "1";
        String kw = s(q, "productName"), i1 = s(q, "industry1"), i2 = s(q, "industry2"), at = s(q, "activeType");
        List<Goods> hits = new ArrayList<Goods>();
        if (!code.isEmpty() && !tradeCode(code)) return;
        for (Goods g : goods.values()) {
            if (!code.isEmpty() && g.specs.get(0).trade == null) continue;
            if (!s(q, "productId").isEmpty() && !s(q, "productId").equals(g.id)) continue;
            if (!kw.isEmpty() && !g.name.contains(kw) && !g.des.contains(kw)) continue;
            if (!i1.isEmpty() && !i1.equals(g.cat1)) continue;
            if (!i2.isEmpty() && !i2.equals(i1) && !i2.equals(g.cat2)) continue;
            if (!at.isEmpty() && !"0".equals(at) && !at.equals(g.active)) continue;
            if ("1".equals(s(q, "hotFlag")) && g.flags.indexOf('h') < 0) continue;
            if ("1".equals(s(q, "newFlag")) && g.flags.indexOf('n') < 0) continue;
            hits.add(g);
        }
        final String ot = s(q, "orderType");
        Collections.sort(hits, (a, b) -> "1".equals(ot) ? Integer.parseInt(b.sales) - Integer.parseInt(a.sales)
                : "2".equals(ot) ? a.specs.get(0).price.compareTo(b.specs.get(0).price)
                : "3".equals(ot) ? b.specs.get(0).price.compareTo(a.specs.get(0).price) : 0);
        List<Object> all = new ArrayList<Object>();
        for (Goods g : hits) all.add(item(g, u, tt));
        l.addAll(page(all, q));
    }

    /** A goods row (contract §3.1) as this user sees it in lists of trade type tt. */
    private Map<String, Object> item(Goods g, User u, String tt) {
        List<Object> sl = new ArrayList<Object>();
        for (Spec sp : g.specs) {
            Line c = null;
            if (u != null) for (Line x : u.cart) if (x.specId.equals(sp.id) && x.tradeType.equals(tt)) c = x;
            sl.add(map("specName", sp.name, "unit", sp.unit, "price", money(sp.price), "trade_price", sp.trade == null ? "" : money(sp.trade),
                    "pkProductDet", sp.id, "carNum", c == null ? "0" : "" + c.count, "pkShopCar", c == null ? "0" : c.pk));
        }
        return map("productId", g.id, "pkProductDet", g.specs.get(0).id, "fkProductStore", "1", "logoPic", img("g" + g.id),
                "productName", g.name, "activeName", g.activeName, "salesVolume", g.sales,
                "isFavorites", u != null && u.favs.contains(g.id + "/" + tt) ? "1" : "0", "tradeType", tt, "speclist", sl);
    }

    private void detail(Map<String, Object> q, Map<String, Object> out) {
        Goods g = goods.get(s(q, "productId"));
        if (g == null) throw fail("商品不存在");
        Spec first = g.specs.get(0);
        List<Object> pics = new ArrayList<Object>(), sl = new ArrayList<Object>();
        for (int i = 1; i <= 3; i++) pics.add(map("picurl", img("g" + g.id + "_" + i)));
        for (Spec sp : g.specs)
            sl.add(map("specName", sp.name, "pkProductDet", sp.id, "unit", sp.unit, "price", money(sp.price), "logoPic", img("g" + sp.id), "storeNum", "" + sp.store));
        out.putAll(map("productId", g.id, "productName", g.name, "logoPic", img("g" + g.id), "price", money(first.price),
                "storeNum", "" + first.store, "specName", first.name, "productDes", g.des, "trade_count", g.tradeCount,
                "activeName", g.activeName, "discount", g.discount.isEmpty() ? "" : g.discount + "折", "piclist", pics, "speclist", sl));
    }

    // ------------------------------------------------------------------ cart and orders

    private static BigDecimal unit(Spec sp, String tt) {
        return "1".equals(tt) && sp.trade != null ? sp.trade : sp.price;
    }

    private String addToCart(User u, Map<String, Object> q) {
        Spec sp = specs.get(s(q, "specId"));
        if (sp == null || !s(q, "productId").isEmpty() && !sp.g.id.equals(s(q, "productId"))) throw fail("商品规格不存在");
        int n = num(s(q, "count"));
        if (n < 1) throw fail("购买数量有误");
        String tt = "1".equals(s(q, "tradeType")) ? "1" : "0";
        Line l = null;
        for (Line x : u.cart) if (x.specId.equals(sp.id) && x.tradeType.equals(tt)) l = x;
        if ((l == null ? 0 : l.count) + n > sp.store) throw fail("库存不足");
        if (l == null) {
            l = new Line();
            l.pk = "C" + (++seq); l.specId = sp.id; l.tradeType = tt;
            u.cart.add(l);
        }
        l.count += n;
        return l.pk;
    }

    private Line line(User u, String pk) {
        for (Line l : u.cart) if (l.pk.equals(pk)) return l;
        throw fail("购物车中没有该商品");
    }

    private String cartTotal(User u) {
        BigDecimal t = BigDecimal.ZERO;
        for (Line l : u.cart) t = t.add(unit(specs.get(l.specId), l.tradeType).multiply(new BigDecimal(l.count)));
        return money(t);
    }

    /**
     * The price quote (10313), also the basis of an order (10307): line prices by trade type; online
     * payment (payType 1-4) takes each product's discount; 满200减20; delivery fee 10 (normal, free
     * from 99) or 20 (express, free from 199), none for pickup. Fees show in yhlist with "+".
     */
    private Map<String, Object> quote(User u, Map<String, Object> q) {
        Object pl = q.get("productList");
        if (pl instanceof String) {
            try {
                pl = Json.parse((String) pl);
            } catch (IllegalArgumentException e) {
                pl = null;
            }
        }
        if (!(pl instanceof List) || ((List<?>) pl).isEmpty()) throw fail("请选择要购买的商品");
        String pay = s(q, "payType"), lt = s(q, "logisticsType");
        if (!pay.matches("[0-4]")) throw fail("支付方式有误");
        if (!lt.matches("[0-2]")) throw fail("配送方式有误");
        List<Object> lines = new ArrayList<Object>(), yh = new ArrayList<Object>();
        BigDecimal old = BigDecimal.ZERO, sub = BigDecimal.ZERO;
        String tradeType = "0";
        for (Object o : (List<?>) pl) {
            Map<?, ?> m = Json.object(o);
            Spec sp = specs.get(Web.s(m, "specId"));
            if (sp == null) for (Line l : u.cart) if (l.pk.equals(Web.s(m, "pkShopCar"))) sp = specs.get(l.specId);
            if (sp == null) throw fail("商品不存在");
            int n = num(Web.s(m, "count"));
            if (n < 1) throw fail("购买数量有误");
            String tt = "1".equals(Web.s(m, "tradeType")) ? "1" : "0";
            if ("1".equals(tt)) tradeType = "1";
            BigDecimal amt = unit(sp, tt).multiply(new BigDecimal(n));
            old = old.add(amt);
            if (!"0".equals(pay) && !sp.g.discount.isEmpty()) {
                BigDecimal off = amt.multiply(BigDecimal.TEN.subtract(new BigDecimal(sp.g.discount))).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
                if (off.signum() > 0) yh.add(map("yhdesc", "在线支付" + sp.g.name + sp.g.discount + "折", "yhamt", "-" + money(off)));
                amt = amt.subtract(off);
            }
            sub = sub.add(amt);
            lines.add(map("productId", sp.g.id, "specId", sp.id, "pkShopCar", Web.s(m, "pkShopCar"), "logoPic", img("g" + sp.g.id),
                    "productName", sp.g.name, "spec", sp.name, "count", "" + n, "price", money(unit(sp, tt)), "tradeType", tt));
        }
        if (sub.compareTo(CUT_FULL) >= 0) {
            yh.add(map("yhdesc", "满200减20", "yhamt", "-" + money(CUT)));
            sub = sub.subtract(CUT);
        }
        BigDecimal fee = "0".equals(lt) && sub.compareTo(PT_FULL) < 0 ? PT_FEE : "1".equals(lt) && sub.compareTo(JJ_FULL) < 0 ? JJ_FEE : BigDecimal.ZERO;
        if (fee.signum() > 0) yh.add(map("yhdesc", "0".equals(lt) ? "普通物流配送费" : "加急物流配送费", "yhamt", "+" + money(fee)));
        long now = System.currentTimeMillis();
        return map("totalPrice", money(sub.add(fee)), "oldPrice", money(old), "ptSendTime", "预计" + day(now + 3 * DAY) + "送达",
                "jjSendTime", "预计" + day(now + DAY) + "送达", "pickTime", day(now + DAY) + " 09:00-18:00", "pickAddr", shop.get("pickAddr"),
                "ptFull", PT_FULL.toString(), "jjFull", JJ_FULL.toString(), "productList", lines, "yhlist", yh, "tradeType", tradeType);
    }

    private void submit(User u, Map<String, Object> q, Map<String, Object> out) {
        Map<String, Object> r = quote(u, q);
        if (s(q, "address").isEmpty()) throw fail("请选择一个收货地址");
        String pay = s(q, "payType"), id = "D" + now("yyyyMMdd") + (++seq);
        String pca = s(q, "province") + (s(q, "city").equals(s(q, "province")) ? "" : s(q, "city")) + s(q, "area");
        Map<String, Object> o = map("orderId", id, "status", "0".equals(pay) ? "1" : "0", "payType", pay, "logisticsType", s(q, "logisticsType"),
                "submitDate", now("yyyy-MM-dd HH:mm:ss"), "receiver", s(q, "receiver"), "tel", s(q, "tel"),
                "address", pca.isEmpty() || s(q, "address").startsWith(pca) ? s(q, "address") : pca + s(q, "address"),
                "totalPrice", r.get("oldPrice"), "oldPrice", r.get("oldPrice"), "payMoney", r.get("totalPrice"),
                "tradeType", r.get("tradeType"), "list", r.get("productList"), "yhlist", r.get("yhlist"));
        orders.put(id, o);
        owner.put(id, u.id);
        Set<String> ordered = new HashSet<String>();
        for (Object x : (List<?>) r.get("productList")) ordered.add(Web.s((Map<?, ?>) x, "pkShopCar"));
        for (int i = u.cart.size() - 1; i >= 0; i--) if (ordered.contains(u.cart.get(i).pk)) u.cart.remove(i);
        out.put("orderId", id);
        out.put("totalPrice", r.get("totalPrice"));
    }

    private Map<String, Object> order(User u, String id) {
        if (recharges.containsKey(id)) throw fail("充值订单没有订单详情");
        if (!orders.containsKey(id) || !u.id.equals(owner.get(id))) throw fail("订单不存在");
        return orders.get(id);
    }

    private void orderList(User u, String status, List<Object> l) {
        List<String> ids = new ArrayList<String>(orders.keySet());
        Collections.reverse(ids);
        for (String id : ids) {
            Map<String, Object> o = orders.get(id);
            if (!u.id.equals(owner.get(id)) || !status.isEmpty() && !status.equals(o.get("status"))) continue;
            List<?> lines = (List<?>) o.get("list");
            Map<?, ?> first = (Map<?, ?>) lines.get(0);
            int n = 0;
            for (Object x : lines) n += Integer.parseInt(Web.s((Map<?, ?>) x, "count"));
            l.add(map("orderId", id, "logoPic", first.get("logoPic"), "productName", first.get("productName") + (lines.size() > 1 ? "等" + lines.size() + "种商品" : ""),
                    "count", "" + n, "totalPrice", o.get("payMoney"), "submitDate", o.get("submitDate"), "status", o.get("status"), "tradeType", o.get("tradeType")));
        }
    }

    /** WeChat prepay for a goods order awaiting payment or a recharge order; the fields are this server's own. */
    private void wxPrepay(User u, String id, Map<String, Object> out) {
        String price;
        if (recharges.containsKey(id) && recharges.get(id)[0].equals(u.id)) price = recharges.get(id)[1];
        else {
            Map<String, Object> o = order(u, id);
            if (!"0".equals(o.get("status"))) throw fail("该订单无需支付");
            price = (String) o.get("payMoney");
        }
        // The prepay id is generated locally rather than obtained from WeChat Pay. The sign below
        // is the uppercased MD5 of the fields in sorted order followed by a fixed key, which
        // follows the layout WeChat Pay uses for app payments.
        String ts = "" + System.currentTimeMillis() / 1000, nonce = md5(id + ts).substring(0, 16), prepay = "wx" + now("yyyyMMddHHmmss") + (++seq);
        String appId = "YOUR_WEIXIN_APP_ID", partner = "1900000109";
        String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepay
                + "&timestamp=" + ts + "&key=stubserver").toUpperCase();
        out.putAll(map("orderId", id, "wxPrice", price, "appId", appId, "partener", partner, "prepayid", prepay, "noncestr", nonce, "timeStamp", ts, "sign", sign));
    }

    // ------------------------------------------------------------------ users

    /** The user with this id; "U" + 11 digits is (re)created on demand when create is set or the id is well formed. */
    private User user(String id, boolean create) {
        User u = users.get(id);
        if (u == null && (create || id.matches("U1\\d{10}"))) {
            u = new User();
            u.id = id;
            u.phone = id.substring(1);
            users.put(id, u);
        }
        return u;
    }

    private User me(Map<String, Object> q) {
        User u = user(s(q, "userId"), false);
        if (u == null) throw fail("请先登录");
        return u;
    }

    private String phone(Map<String, Object> q) {
        if (!s(q, "userPhone").matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return s(q, "userPhone");
    }

    private String password(String p) {
        if (!p.matches("[0-9A-Za-z]{6,16}")) throw fail("密码须为6-16位字母或数字");
        return p;
    }

    private void editProfile(User u, Map<String, Object> q) {
        if (!s(q, "sex").isEmpty() && !s(q, "sex").matches("[12]")) throw fail("性别有误");
        if (!s(q, "userPic").isEmpty()) {
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(s(q, "userPic").replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                throw fail("头像数据有误");
            }
            if (b.length == 0) throw fail("头像数据有误");
            String name = u.id + "_" + (++seq) + (b.length > 1 && b[0] == (byte) 0xff && b[1] == (byte) 0xd8 ? ".jpg" : ".png");
            uploads.put(name, b);
            u.pic = host + "/upload/" + name;
        }
        if (!s(q, "userName").isEmpty()) u.name = s(q, "userName");
        if (!s(q, "sex").isEmpty()) u.sex = s(q, "sex");
        if (!s(q, "companyName").isEmpty()) u.company = s(q, "companyName");
    }

    private Map<String, Object> addr(String receiver, String tel, String province, String city, String area, String street) {
        return map("pkAddress", "A" + (++seq), "receiver", receiver, "tel", tel, "province", province, "city", city, "area", area, "address", street);
    }

    private Map<String, Object> address(User u, String pk) {
        for (Map<String, Object> a : u.addrs) if (a.get("pkAddress").equals(pk)) return a;
        throw fail("收货地址不存在");
    }

    private static void makeDefault(User u, Map<String, Object> a) {
        for (Map<String, Object> x : u.addrs) x.put("bz1", x == a ? "1" : "0");
    }

    /** Records a wallet row, newest first; callers change the balance. */
    private static void txn(User u, String type, BigDecimal amt, Date when) {
        u.txns.add(0, map("transType", type, "transAmount", money(amt), "transTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when)));
    }

    // ------------------------------------------------------------------ small helpers

    private static String s(Map<String, Object> q, String k) {
        return Web.s(q, k);
    }

    private static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw fail("数量有误");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> out) {
        if (!out.containsKey("list")) out.put("list", new ArrayList<Object>());
        return (List<Object>) out.get("list");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> page(List<Object> all, Map<String, Object> q) {
        int size = s(q, "pageSize").isEmpty() ? 20 : Math.max(1, num(s(q, "pageSize")));
        int from = ((s(q, "pageNumber").isEmpty() ? 1 : Math.max(1, num(s(q, "pageNumber")))) - 1) * size;
        return from >= all.size() ? new ArrayList<Object>() : new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static boolean newer(String latest, String version) {
        String[] a = latest.split("\\D+"), b = version.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String day(long t) {
        return new SimpleDateFormat("MM月dd日").format(new Date(t));
    }

    private static String md5(String t) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(t.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String img(String name) {
        return host + "/img/" + name + ".png";
    }

    private String web(String key) {
        return host + "/web/" + key + ".html";
    }
}
