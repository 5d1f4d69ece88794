/*
 * Checks the request path that runs from UIHelper or HttpUtils through HttpConnection to a
 * screen's callbacks. A good reply goes to setupResponse, server messages are toasted, and HTTP,
 * connection and timeout failures go to doError. The cache rows in DBUtils, priority versus
 * by-update use of them, and the loading dialog's back key are also covered. Probe records every
 * callback as a string in got. results(n) waits for n entries, then sends one marker request and
 * removes its entry, so a test checks only its own results. cacheOps builds options the way
 * UIHelper does, then sets the cache fields by reflection.
 */
package com.framework.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.common.frame.parent.ProgressDialog;
import com.common.frame.parent.UIHelper;
import com.framework.core.json.JsonParser;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.sun.net.httpserver.HttpServer;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Network pipeline and cache with the local store under it, the loading dialog's back key. */
public class NetPipelineTest extends AppTestBase {

    /** A bare ParentActivity that records what the pipeline hands it (also used by FrameworkRulesTest). */
    public static class Probe extends ParentActivity {
        /**
         * Entries appear in callback order: "requestId/retCode/amount", "E" plus the code, or "ev"
         * plus the type and value.
         */
        public final List<String> got = new ArrayList<String>();
        /**
         * Bound by injection to the layout's oldPass view; FrameworkRulesTest relies on this
         * binding.
         */
        @ViewInject(R.id.oldPass)
        public EditText field;
        public int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout's ids (oldPass, submit, newPass1, newPass2) are the ones the injection
            // tests use.
            init(R.layout.activity_modify_password);
        }

        @OnClick(R.id.submit)
        void submit(View v) {
            clicks++;
        }

        @Override
        public void setupResponse(int requestId, int retCode, HashMap result) {
            // retCode tells where the data came from: the cache test shows 0 for a network reply
            // and 1 for a cached copy.
            got.add(requestId + "/" + retCode + "/" + result.get("amount"));
        }

        @Override
        public void doError(int retCode) {
            got.add("E" + retCode);
        }

        @Override
        public void onEvent(int eventType, Object value) {
            got.add("ev" + eventType + ":" + value);
        }

        /**
         * Exposes the screen's uiHelper so tests can send requests through it.
         */
        public UIHelper ui() {
            return uiHelper;
        }
    }

    private Probe p;

    private Probe probe() {
        loggedIn();
        return p = start(Probe.class);
    }

    /** Waits for the given number of results, then for one more plain request so nothing else is under way. */
    private List<String> results(int n) {
        // Waits for n entries, then sends the marker request and waits until its reply lands after
        // them.
        waitFor(() -> p.got.size() >= n);
        p.ui().doPost(NetUtils.obtainTXN10506Params(), false);
        waitFor(() -> p.got.size() > n);
        // Drops the marker's entry, which is the last one, so the list holds only the test's own
        // results.
        p.got.remove(p.got.size() - 1);
        return p.got;
    }

    @Test
    public void repliesReachSetupResponseOrToastsOrDoError() throws Exception {
        probe().ui().doPost(NetUtils.obtainTXN10513Params(), false);
        waitFor(() -> !p.got.isEmpty());
        // A wallet request through UIHelper arrives as requestId 10513 with retCode 0 and amount
        // 1032.00.
        assertEquals("10513/0/1032.00", p.got.remove(0));
        // The options choose the method: a GET sends the pairs as its query, a POST may have none.
        HttpOptions get = cacheOps(false, false);
        set(get, "method", 0);
        new HttpUtils(p, get).doPostRequest(NetUtils.baseUrl, NetUtils.obtainTXN10513Params(), 10513);
        assertEquals("[10513/0/1032.00]", results(1).toString());
        p.got.clear();
        new HttpUtils(p, cacheOps(false, false)).doGetRequest(NetUtils.baseUrl, 5);
        // A bare GET with no pairs is answered with an unknown-code message, which is toasted
        // rather than passed to a callback. If a callback did arrive, the assertion prints it.
        assertEquals("未知的交易码：", results(0).isEmpty() ? toast() : "got " + p.got);

        String base = "http://shop-server.example:" + shop.port();
        p.ui().doGet(base + "/web/banner1.html", 7);
        // An HTML page is not JSON, so the format-error message is toasted.
        assertEquals("服务器返回数据格式有误！", results(0).isEmpty() ? toast() : "got " + p.got);
        p.ui().doPost(NetUtils.obtainTXN10204Params("999"), false);
        // The server's message for an invalid invitation code is toasted as it stands.
        assertEquals("邀请码无效", results(0).isEmpty() ? toast() : "got " + p.got);

        p.ui().doGet(base + "/nothing", 8);
        // A missing path gives a non-200 reply, which arrives as doError(1).
        assertEquals("[E1]", results(1).toString());
        // Non-200 replies give their pooled connection back (two per host): later requests still go.
        p.ui().doPost(base + "/nothing", NetUtils.obtainTXN10513Params(), 8, false);
        p.ui().doGet(base + "/nothing", 8);
        assertEquals("[E1, E1, E1]", results(3).toString());
        // Binding port 0 and closing the socket leaves a free port with nothing listening, so the
        // connection is refused and doError(3) follows.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        free.close();
        p.got.clear();
        p.ui().doPost("http://127.0.0.1:" + free.getLocalPort() + "/x", NetUtils.obtainTXN10513Params(), 9, false);
        assertEquals("[E3]", results(1).toString());

        // Timeout: a server that never answers; the 30 s read timeout HttpConnection asks for is cut to 300 ms.
        Field f = HttpConnection.class.getDeclaredField("httpClient");
        f.setAccessible(true);
        Object shared = f.get(HttpConnection.getInstance());
        f.set(HttpConnection.getInstance(), new DefaultHttpClient() {
            @Override
            protected HttpParams determineParams(HttpRequest req) {
                req.getParams().setIntParameter("http.socket.timeout", 300);
                return super.determineParams(req);
            }
        });
        // The socket accepts connections but never answers, so the read times out and doError(2)
        // follows.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            p.got.clear();
            p.ui().doPost("http://127.0.0.1:" + silent.getLocalPort() + "/x", NetUtils.obtainTXN10513Params(), 10, false);
            waitFor(() -> !p.got.isEmpty());
            assertEquals("[E2]", p.got.toString());
        } finally {
            f.set(HttpConnection.getInstance(), shared);
        }
    }

    @Test
    public void cachePriorityAndCacheByUpdate() throws Exception {
        probe();
        HttpOptions priority = cacheOps(true, false), byUpdate = cacheOps(false, true);
        DBUtils db = DBUtils.getInstance(p);
        // The cached copy's amount of 1.00 differs from the server's 1032.00, which shows where
        // each result came from.
        String stale = "{\"rescode\":\"0\",\"amount\":\"1.00\"}";

        // No cache row exists yet, so the network reply arrives with retCode 0 and is saved.
        wallet(priority);
        assertEquals("[10513/0/1032.00]", results(1).toString());
        assertEquals("1032.00", JsonParser.decode(cacheRow()).get("amount"));
        wallet(priority); // the same data again: only the cached copy is posted
        assertEquals("[10513/0/1032.00, 10513/1/1032.00]", results(2).toString());

        // A null condition updates every row, including the marker's.
        db.update(DBUtils.httpCacheTableName, null, values("data", stale));
        p.got.clear();
        wallet(byUpdate); // within the cycle: the cached copy and no request
        // Within the 60000 ms cycle, by-update mode gives only the cached 1.00 with retCode 1, and
        // the row is left unchanged.
        assertEquals("[10513/1/1.00]", results(1).toString());
        assertEquals(stale, cacheRow());

        // Moving the timestamp 120000 ms into the past, twice the cycle, makes the row out of
        // date.
        db.update(DBUtils.httpCacheTableName, null, values("timeStamp", "" + (System.currentTimeMillis() - 120000)));
        p.got.clear();
        wallet(byUpdate); // cycle over: the network reply only, and the row is renewed
        assertEquals("[10513/0/1032.00]", results(1).toString());
        assertEquals("1032.00", JsonParser.decode(cacheRow()).get("amount"));

        db.update(DBUtils.httpCacheTableName, null, values("data", stale));
        p.got.clear();
        wallet(priority); // changed data: cached copy first, then the network one
        // When cached and network data differ, priority mode gives the cached copy first, then the
        // network reply, and the row is replaced.
        assertEquals("[10513/1/1.00, 10513/0/1032.00]", results(2).toString());
        assertEquals("1032.00", JsonParser.decode(cacheRow()).get("amount"));

        // The store's own calls on the same table (rows now: 10513 and the 10506 marker)
        String t = DBUtils.httpCacheTableName;
        // save returns a new row id. saveOrupdateHttpCache then updates that row, keyed by a
        // portal that contains an apostrophe.
        assertTrue(db.save(t, values("portal", "it's")) > 0);
        assertTrue(db.saveOrupdateHttpCache("it's", values("data", "4")));
        assertEquals("4", db.queryHttpCacheByPortal("it's").get("data"));
        // Returns false when no row matches.
        assertFalse(db.update(t, "portal='zz'", values("data", "0")));
        // Three rows exist: 10513, the 10506 marker and it's.
        assertEquals("3", one(db.excuteSQL("SELECT count(*) FROM " + t)));
        // delete returns true when a row was removed and false when none matched.
        assertTrue(db.delete(t, "portal LIKE '%10506%'"));
        assertFalse(db.delete(t, "portal LIKE '%10506%'"));
        // In raw SQL the apostrophe must be doubled by hand; execSQL returns null for this
        // statement.
        assertNull(db.execSQL("DELETE FROM " + t + " WHERE portal='it''s'"));
        // deleteAll returns the number of rows it removed; only one was left.
        assertEquals(1, db.deleteAll(t));
        assertNull(db.queryHttpCacheByPortal("it's"));
    }

    @Test
    public void loadingDialogBackCancelsTheTask() throws Exception {
        // The latch holds the server's reply back, so the request is still under way when back is
        // pressed.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        slow.createContext("/", ex -> {
            byte[] b = "{\"rescode\":\"0\",\"amount\":\"5.00\"}".getBytes(StandardCharsets.UTF_8);
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Returns without replying if the wait is interrupted.
                return;
            }
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        slow.start();
        String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/x";
        try {
            // The final true makes the request show the ProgressDialog.
            probe().ui().doPost(url, NetUtils.obtainTXN10513Params(), 1, true);
            ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // Back closes the dialog and cancels the task. The server is then allowed to answer,
            // yet no callback may reach the screen.
            d.onBackPressed();
            assertFalse(d.isShowing());
            release.countDown();
            assertEquals("[]", results(0).toString());
            p.ui().doPost(url, NetUtils.obtainTXN10513Params(), 2, true); // the same without back
            assertTrue(d.isShowing());
            waitFor(() -> !p.got.isEmpty());
            assertEquals("[2/0/5.00]", p.got.toString());
            // The dialog closes once the reply has been delivered.
            assertFalse(d.isShowing());
        } finally {
            slow.stop(0);
        }
    }

    /** HttpOptions as UIHelper builds them, with the cache flags no app caller sets (the Builder has no setters for them). */
    private HttpOptions cacheOps(boolean priority, boolean byUpdate) throws Exception {
        // Uses UIHelper's own requestHandler so replies from these options reach the same screen
        // callbacks as UIHelper's requests.
        Field h = UIHelper.class.getDeclaredField("requestHandler");
        h.setAccessible(true);
        HttpOptions ops = new HttpOptions.Builder().uiHandler((Handler) h.get(p.ui())).requestMethod(1).build();
        set(ops, "cachePriority", priority);
        set(ops, "cacheByUpdate", byUpdate);
        set(ops, "cacheCycle", 60000L);
        return ops;
    }

    /**
     * Looks only at fields declared on the object's own class, not its superclasses.
     */
    private static void set(Object o, String name, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    private void wallet(HttpOptions ops) {
        // Posts the wallet request with the given options and requestId 10513.
        new HttpUtils(p, ops).doPostRequest(NetUtils.baseUrl, NetUtils.obtainTXN10513Params(), 10513);
    }

    private String cacheRow() {
        // The portal column holds the request's key; the pattern picks out the row for code 10513,
        // and one() requires exactly one such row.
        return one(DBUtils.getInstance(p).query(DBUtils.httpCacheTableName, new String[]{"data"}, "portal LIKE '%TXNCODE=10513&%'"));
    }

    /** The only row's first column. */
    private static String one(Cursor c) {
        assertEquals(1, c.getCount());
        String v = c.getString(0);
        c.close();
        return v;
    }

    private static ContentValues values(String k, String v) {
        ContentValues cv = new ContentValues();
        cv.put(k, v);
        return cv;
    }

}
