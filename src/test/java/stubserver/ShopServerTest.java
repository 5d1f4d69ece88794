package stubserver;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The shop stand-in's state changes, through its TXN form posts: cart totals, default address, wallet payment, SMS codes. */
public class ShopServerTest {
    private static final String ME = "U13800138000", NEW = "U13900139000";
    private ShopServer shop;

    /** Posts one TXN the way the app does (form fields TXNCODE and reqStr) and returns the decoded reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(int port, String code, Object... kv) throws IOException {
        Map<String, Object> q = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) q.put((String) kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + ShopServer.PATH).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("TXNCODE=" + code + "&reqStr=" + URLEncoder.encode(Json.write(q), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return (Map<String, Object>) Json.parse(s.useDelimiter("\\A").next());
        }
    }

    @Before
    public void start() throws IOException {
        shop = ShopServer.start(0);
    }

    @After
    public void stop() {
        shop.stop();
    }

    private Map<String, Object> ok(String code, Object... kv) throws IOException {
        Map<String, Object> r = post(shop.port(), code, kv);
        assertEquals(code + " " + r.get("resdes"), "0", r.get("rescode"));
        return r;
    }

    private String err(String code, Object... kv) throws IOException {
        Map<String, Object> r = post(shop.port(), code, kv);
        assertEquals("1", r.get("rescode"));
        return (String) r.get("resdes");
    }

    private Object cart(String spec, int n) throws IOException {
        return ok("10303", "userId", NEW, "productId", spec.substring(0, 4), "specId", spec, "count", "" + n, "tradeType", "0").get("pkShopCar");
    }

    private static String field(List<?> rows, String key) {
        StringBuilder b = new StringBuilder();
        for (Object r : rows) b.append(((Map<?, ?>) r).get(key));
        return b.toString();
    }

    @Test
    public void cartTotalsFollowAddsCountsAndDeletes() throws IOException {
        Object a = cart("1001-1", 2), b = cart("1003-1", 1);
        assertEquals(a, cart("1001-1", 1)); // the same spec adds to its line
        Map<String, Object> r = ok("10306", "userId", NEW);
        assertEquals("136.00", r.get("totalPrice"));
        assertEquals("31", field((List<?>) r.get("list"), "count"));
        assertEquals("60.00", ok("10305", "userId", NEW, "pkShopCar", a, "count", "1").get("totalPrice"));
        assertEquals("库存不足", err("10305", "userId", NEW, "pkShopCar", a, "count", "501"));
        assertEquals("38.00", ok("10305", "userId", NEW, "pkShopCar", b, "count", "0").get("totalPrice"));
        ok("10304", "userId", NEW, "pkShopCar", "", "deleteType", "1");
        r = ok("10306", "userId", NEW);
        assertEquals("0.00", r.get("totalPrice"));
        assertEquals(0, ((List<?>) r.get("list")).size());
    }

    private Object address(String name, String bz1) throws IOException {
        return ok("10509", "userId", NEW, "receiver", name, "tel", "13900139000", "address", "漕溪北路" + name,
                "province", "上海市", "city", "上海市", "area", "徐汇区", "bz1", bz1).get("pkAddress");
    }

    private String defaults() throws IOException {
        return field((List<?>) ok("10508", "userId", NEW).get("list"), "bz1");
    }

    @Test
    public void oneDefaultAddressThroughAddDeleteAndTheLimit() throws IOException {
        address("a", "0");
        assertEquals("1", defaults()); // the first address is the default
        Object b = address("b", "1");
        assertEquals("01", defaults());
        address("c", "0");
        assertEquals("010", defaults());
        ok("10510", "userId", NEW, "pkAddress", b);
        assertEquals("10", defaults());
        assertEquals("请填写完整的收货信息", err("10509", "userId", NEW, "receiver", "", "tel", "1", "address", "x"));
        address("d", "0");
        address("e", "0");
        address("f", "0");
        assertEquals("最多只能添加5个收货地址", err("10509", "userId", NEW, "receiver", "g", "tel", "1", "address", "x"));
        assertEquals("10000", defaults());
    }

    private String order(String user) throws IOException {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("specId", "1001-1");
        line.put("count", "2");
        Map<String, Object> r = ok("10307", "userId", user, "productList", Arrays.asList(line), "logisticsType", "2", "payType", "4",
                "address", "漕溪北路88号", "tel", "13800138000", "receiver", "张三", "province", "上海市", "city", "上海市", "area", "徐汇区");
        assertEquals("72.20", r.get("totalPrice")); // 2 x 38.00 at 9.5折, picked up
        return (String) r.get("orderId");
    }

    @Test
    public void walletPaysAnOrderOnceAndOnlyWithEnoughBalance() throws IOException {
        String id = order(ME);
        assertEquals("1032.00", ok("10513", "userId", ME).get("amount"));
        ok("10516", "userId", ME, "orderId", id);
        assertEquals("959.80", ok("10513", "userId", ME).get("amount"));
        Map<String, Object> o = ok("10302", "userId", ME, "orderId", id);
        assertEquals("14", o.get("status") + "" + o.get("payType"));
        Map<?, ?> last = (Map<?, ?>) ((List<?>) ok("10514", "userId", ME, "pageNumber", "1").get("list")).get(0);
        assertEquals("02 72.20", last.get("transType") + " " + last.get("transAmount"));
        assertEquals("该订单无需支付", err("10516", "userId", ME, "orderId", id));
        assertEquals("959.80", ok("10513", "userId", ME).get("amount"));

        String poor = order(NEW);
        assertEquals("钱包余额不足", err("10516", "userId", NEW, "orderId", poor));
        assertEquals("0", ok("10302", "userId", NEW, "orderId", poor).get("status"));
    }

    @Test
    public void smsCodeIsCheckedOnceAndOnlyForItsType() throws IOException {
        String phone = "13700137000";
        assertEquals("请先验证手机号", err("10501", "userPhone", phone, "userPassword", "abc12345"));
        assertEquals("该手机号已注册", err("10701", "userPhone", "13800138000", "type", "0"));
        ok("10701", "userPhone", phone, "type", "0");
        String code = shop.lastSmsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", err("10702", "userPhone", phone, "checkCode", wrong, "type", "0"));
        assertEquals("验证码已失效，请重新获取", err("10702", "userPhone", phone, "checkCode", code, "type", "3"));
        ok("10702", "userPhone", phone, "checkCode", code, "type", "0");
        assertEquals("验证码已失效，请重新获取", err("10702", "userPhone", phone, "checkCode", code, "type", "0"));
        assertEquals("U" + phone, ok("10501", "userPhone", phone, "userPassword", "abc12345").get("userId"));
        ok("10502", "userPhone", phone, "userPassword", "abc12345");
    }
}
