/*
 * Checks four app behaviours under Robolectric: start-up, the in-app browser screen, the image
 * preview screen and the fling animation's step rule. It relies on AppTestBase helpers such as
 * start, next, click, idle and waitFor. The shadowed WebView fetches nothing by itself, so link()
 * stands for a tap and engine() plays the web engine. engine() fetches the current URL over HTTP
 * and reports either a finished page or an error to the screen's WebViewClient. Every load, reload
 * or goBack must therefore be followed by engine() before the views are checked. The preview test
 * polls shown() until the visible page holds the server's image scaled to the pager.
 */
package com.common.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;

import com.common.frame.activity.ImagePreviewActivity;
import com.common.frame.activity.WebActivity;
import com.common.frame.demo.NextActivity;
import com.common.frame.parent.UIHelper;
import com.framework.core.encrypt.Certificate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltalor.dragimage.FlingAnimation;
import com.taltalor.dragimage.FlingAnimationListener;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.ShopServer;

/** App start, in-app browser, image preview, fling step. */
public class FrameworkJobsTest extends AppTestBase {
    /**
     * Base URLs on the shop server: the browser test adds page names to WEB and the preview test
     * adds image names to IMG.
     */
    private static final String WEB = "http://shop-server.example:7182/web/", IMG = "http://shop-server.example:7182/img/";

    @Test
    public void appStartMakesFoldersLoaderAndRestoresLoginAfterCertificate() throws Exception {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        // The app is expected to create its picture cache and download folders under this folder.
        File root = new File(Environment.getExternalStorageDirectory(), "ZHEBusiness");
        // A restart with a stored login and city, from a clean store and a framework not yet certified.
        app.getSharedPreferences(Constants.SP_NAME, 0).edit().putString("userId", USER_ID)
                .putString("userPhone", PHONE).putString("city", "北京市").commit();
        // Deleting the folder first means the isDirectory checks after onCreate can only pass if
        // the app created the folders itself.
        delete(root);
        // Destroying the loader first means isInited afterwards proves that onCreate initialised
        // it.
        ImageLoader.getInstance().destroy();
        // Clearing Certificate's private static appContext and resetting isAuthed puts the
        // framework back into the uncertified state. The assertThrows then confirms that
        // checkCertification rejects that state before the app starts.
        Field ctx = Certificate.class.getDeclaredField("appContext");
        ctx.setAccessible(true);
        ctx.set(null, null);
        Certificate.isAuthed = false;
        assertThrows(IllegalStateException.class, Certificate::checkCertification);
        // onCreate is called on the existing application object. It must certify the framework,
        // make the folders, set up the image loader and copy the stored login and city into
        // Constants.
        app.onCreate();
        assertTrue(Certificate.isAuthed);
        assertTrue(new File(root, ".cache_pic").isDirectory() && new File(root, ".mydownload").isDirectory());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(USER_ID, Constants.userId);
        assertEquals(PHONE, Constants.userPhone);
        assertEquals("北京市", Constants.city);
        assertTrue(Constants.isFirstLogin); // no first-run flag or version stored yet
    }

    @Test
    public void browserLoadsShowsErrorReloadsAndGoesBack() throws Exception {
        // string_param becomes the toolbar title and string_wparam is the page URL, as the
        // assertions below show.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("string_param", "夏日果茶季新品上市").putExtra("string_wparam", WEB + "banner1.html");
        WebActivity a = start(WebActivity.class, i);
        WebView w = (WebView) a.findViewById(R.id.webView);
        assertEquals("夏日果茶季新品上市", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        // Completes the first load; onPageFinished must hide the progress view.
        engine(w);
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // A link followed while the server is down fails: the error view replaces the page.
        shop.stop();
        link(w, WEB + "banner2.html");
        // The progress view appears as soon as the new load starts, before engine reports
        // anything.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        engine(w);
        assertEquals(View.VISIBLE, a.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, w.getVisibility());
        // Back up: 重新加载 loads the page again.
        shop = ShopServer.start(ShopServer.DEFAULT_PORT);
        // Reload must call WebView.reload exactly once and hide the error view at once. The page
        // becomes visible again only after engine reports success.
        click(a, R.id.reload);
        assertEquals(1, shadowOf(w).getReloadInvocations());
        assertEquals(View.GONE, a.findViewById(R.id.error).getVisibility());
        engine(w);
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // Back goes through the page history first, then closes the screen.
        a.onBackPressed();
        // History holds banner1 and banner2: the failed banner2 load was not pushed, but the
        // successful reload pushed it. A single goBack therefore lands on banner1.
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertEquals(WEB + "banner1.html", w.getUrl());
        assertFalse(a.isFinishing());
        // banner1 is already the current history item, so engine does not push it again. The next
        // back press has no page to return to and finishes the screen.
        engine(w);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** A link tap: the client sees it first; not taken over, the page loads it. */
    private static void link(WebView w, String url) {
        // Loads the URL only when the client does not take it over, the same decision a real tap
        // goes through.
        if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) w.loadUrl(url);
    }

    /** Does the web engine's part for the current page: fetches it and reports to the client. */
    private static void engine(WebView w) {
        // The response code comes from a plain HttpURLConnection. An IOException such as a refused
        // connection becomes -1, so it takes the error branch like any non-200 code.
        String url = w.getUrl();
        ShadowWebView sw = shadowOf(w);
        int code;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            code = c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            code = -1;
        }
        if (code == 200) {
            WebHistoryItem cur = w.copyBackForwardList().getCurrentItem();
            // Pushing only when the URL differs from the current item keeps history free of
            // duplicates. Reloading banner2 or returning to banner1 leaves the list unchanged.
            if (cur == null || !url.equals(cur.getUrl())) sw.pushEntryToHistory(url);
            sw.getWebViewClient().onPageFinished(w, url);
        } else {
            // Every non-200 result is reported as the same refused-connection error, because the
            // test only checks which view is shown.
            sw.getWebViewClient().onReceivedError(w, -6, "net::ERR_CONNECTION_REFUSED", url);
        }
        idle(0);
    }

    @Test
    public void previewShowsSwipeableImagesFromIndex() {
        NextActivity host = start(NextActivity.class);
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(IMG + "p1.png", IMG + "p2.png", IMG + "p3.png"));
        // Opens the preview on the second of three URLs; next() returns the activity that host
        // started.
        new UIHelper(host, host).previewImage(urls, 1);
        ImagePreviewActivity a = next(host, ImagePreviewActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The image arrives from the server asynchronously, so the test polls until the page on
        // screen shows it.
        waitFor(() -> shown(pager));
        // A swipe to the left turns to the last image.
        pager.beginFakeDrag();
        // Dragging 70% of the pager width to the left, which is past halfway, makes the released
        // pager settle on the following page, index 2.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        idle(1000);
        pager.computeScroll(); // what the next frame does: the page settles
        assertEquals(2, pager.getCurrentItem());
        // The new page must load and scale its own image, not keep showing the placeholder.
        waitFor(() -> shown(pager));
    }

    /** The page on screen shows its 96x96 image from the server (not the 48x48 placeholder) at its own aspect: square, pager-wide. */
    private static boolean shown(ViewPager pager) {
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView v = (ImageView) pager.getChildAt(i);
            if (v.getLeft() == pager.getScrollX()) {
                // Mapping the drawable's bounds through the image matrix gives the size actually
                // drawn.
                RectF r = new RectF(0, 0, v.getDrawable().getIntrinsicWidth(), v.getDrawable().getIntrinsicHeight());
                v.getImageMatrix().mapRect(r);
                // An intrinsic width of 96 identifies the server image. The drawn rectangle must
                // be as wide as the pager and square: for example, 96x96 in a pager 480 wide maps
                // to 480x480.
                return v.getDrawable().getIntrinsicWidth() == 96 && Math.round(r.width()) == pager.getWidth() && r.height() == r.width();
            }
        }
        // False when no child sits at the scroll offset yet, such as before layout, so waitFor
        // keeps polling.
        return false;
    }

    @Test
    public void flingMovesBySlowingStepsAndCompletesWhenBothAxesStop() {
        // moves records each onMove position in order. done counts onComplete calls in an array so
        // the anonymous listener can change it.
        final List<float[]> moves = new ArrayList<float[]>();
        final int[] done = {0};
        FlingAnimation f = new FlingAnimation();
        // Velocities are in px/s. A 100 ms step moves x by 1000 × 0.1 = 100 and y by -400 × 0.1 =
        // -40. Each later step multiplies the velocity by 0.95, which is why the second x move is
        // 95.
        f.setVelocityX(1000);
        f.setVelocityY(-400);
        f.setListener(new FlingAnimationListener() {
            public void onMove(float x, float y) {
                moves.add(new float[]{x, y});
            }

            public void onComplete() {
                done[0]++;
            }
        });
        // steps starts at 1 because the final update, the one that returns false, still moves and
        // is counted. That is why moves.size() must equal steps.
        int steps = 1;
        while (f.update(null, 100)) steps++;
        assertEquals(100f, moves.get(0)[0], 1e-3);
        assertEquals(-40f, moves.get(0)[1], 1e-3);
        assertEquals(95f, moves.get(1)[0], 1e-3);
        // y falls to 10 px/s after 72 steps (400 * 0.95^72 < 10); x goes on until it does after 90 (1000 * 0.95^90 < 10).
        assertEquals(90, steps);
        // Each update, including the last one, makes exactly one onMove call.
        assertEquals(steps, moves.size());
        // onComplete fires exactly once, on the step where both axes have stopped.
        assertEquals(1, done[0]);
        assertEquals(1.04f, moves.get(steps - 1)[0], 0.01f); // x's last step, at 10.4 px/s
    }

    /**
     * Recursive delete: listFiles gives null for a plain or missing file, which ends the
     * recursion. delete's result is ignored, so a missing root is not an error.
     */
    private static void delete(File f) {
        File[] list = f.listFiles();
        if (list != null) for (File c : list) delete(c);
        f.delete();
    }
}
