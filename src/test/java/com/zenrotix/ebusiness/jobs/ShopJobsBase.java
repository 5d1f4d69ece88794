package com.zenrotix.ebusiness.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.core.event.recever.EventBus;
import com.framework.core.event.recever.EventReceiver;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Json;
import stubserver.ShopServer;

/** Steps shared by the order, address and wallet job tests: asking the shop stand-in, lists, dialogs. */
public abstract class ShopJobsBase extends AppTestBase {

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

    /** What Android does when a finished screen is destroyed: it stops receiving events. */
    static void destroyed(Activity a) {
        EventBus.createtInstance().unregister((EventReceiver) a);
    }

    /** Posts a TXN to the shop stand-in as the seeded user; the reply must succeed. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> txn(String code, Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "userId";
        all[1] = USER_ID;
        System.arraycopy(kv, 0, all, 2, kv.length);
        try {
            Map<String, Object> r = post(ShopServer.DEFAULT_PORT, code, all);
            assertEquals(String.valueOf(r.get("resdes")), "0", r.get("rescode"));
            return r;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String code, Object... kv) {
        return (List<Map<String, Object>>) txn(code, kv).get("list");
    }

    static List<Object> col(List<Map<String, Object>> rows, String key) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> r : rows) l.add(r.get(key));
        return l;
    }

    /** Puts count of a spec ("1001-1") into the seeded user's cart; returns the cart line. */
    static String cart(String spec, int count, String tradeType) {
        return (String) txn("10303", "productId", spec.split("-")[0], "specId", spec, "count", "" + count, "tradeType", tradeType).get("pkShopCar");
    }

    /** Orders specs ("1001-1:2" = two of 1001-1) to the seeded default address, normal delivery; returns the order id. */
    static String order(String payType, String... specs) {
        List<Object> lines = new ArrayList<>();
        for (String sp : specs) {
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("specId", sp.split(":")[0]);
            line.put("count", sp.split(":")[1]);
            lines.add(line);
        }
        return (String) txn("10307", "productList", lines, "subType", "1", "logisticsType", "0", "payType", payType,
                "address", "漕溪北路88号", "tel", PHONE, "receiver", "张三", "province", "上海市", "city", "上海市", "area", "徐汇区").get("orderId");
    }

    static String status(String orderId) {
        return (String) txn("10302", "orderId", orderId).get("status");
    }

    static String balance() {
        return (String) txn("10513").get("amount");
    }

    /** The intent UIHelper.accessNextPage(c, param, false) sends. */
    static Intent withParam(Class<?> c, String param) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("string_param", param);
    }

    /** The logged-in app on the given bottom tab. */
    static MainActivity tab(int tabId) {
        loggedIn();
        MainActivity m = start(MainActivity.class);
        click(m, tabId);
        return m;
    }

    static XListView listIn(Fragment f) {
        return (XListView) f.getView().findViewById(R.id.list);
    }

    /** The data rows a list shows (header, footer and the adapter's empty row left out). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(ListView lv) {
        List<Map<String, Object>> l = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (a.getItem(i) instanceof Map && !((Map<?, ?>) a.getItem(i)).isEmpty()) l.add((Map<String, Object>) a.getItem(i));
        return l;
    }

    /** A view of the list row at position (row 1 is the first item, after the header). */
    static View row(ListView lv, int pos) {
        return lv.getAdapter().getView(pos, null, lv);
    }

    static String rowText(ListView lv, int pos, int id) {
        return text(row(lv, pos), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void shows(TextView v, String s) {
        waitFor(() -> v.getText().toString().equals(s));
    }

    static void shows(Activity a, int id, String s) {
        shows((TextView) a.findViewById(id), s);
    }

    static void longPress(ListView lv, int pos) {
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, 0);
        idle(0);
    }

    /** Presses 确定 or 取消 on the dialog last shown. */
    static void answer(boolean yes) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
    }

    /** Presses the toolbar's menu entry (删除 / 清空). */
    static void menu(View root) {
        ((Toolbar) root.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle(0);
    }

    /** Waits for the screen the given one starts after its requests, and starts it. */
    static <T extends Activity> T follow(Activity from, Class<T> c) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(from, c);
    }
}
