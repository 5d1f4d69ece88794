/*
 * Checks framework rules that screens depend on: the event bus delivers by exact class, only to
 * live receivers and on the main thread; annotation injection binds fields and clicks, including
 * inherited ones, after the content is moved into a SwipeBackLayout; Controller finishes
 * activities by class and then all of them; JsonUtil and JsonParser round-trip maps, lists and
 * nulls. Probe from NetPipelineTest serves as the base screen, with two small subclasses. Probe
 * records events in its got list, and the subclasses add a click counter and a preferences read.
 */
package com.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.view.ViewParent;

import com.framework.core.base.Controller;
import com.framework.core.event.recever.EventBus;
import com.framework.core.json.JsonParser;
import com.framework.core.net.NetPipelineTest.Probe;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.swipeback.SwipeBackLayout;
import com.zenrotix.ebusiness.AppTestBase;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Event bus and view injection, Controller closing screens, JsonUtil/JsonParser. */
public class FrameworkRulesTest extends AppTestBase {

    /** A subclass: it inherits Probe's bindings but is not a Probe for the event bus. */
    public static class Other extends Probe {
        /**
         * Counts clicks on the two fields that edit handles.
         */
        int edits;

        /**
         * One annotation binds two view ids to the same method.
         */
        @OnClick({R.id.newPass1, R.id.newPass2})
        void edit(View v) {
            edits++;
        }
    }

    /** Reads the stored city while it sets up its views. */
    public static class Prefs extends Probe {
        /**
         * Filled in during setupView, which proves preferences is already usable at that point.
         */
        String city;

        @Override
        protected void setupView() {
            city = preferences.getString("city", "");
        }
    }

    @Test
    public void setupReadsThePreferences() {
        // The value is written to the sp_base file; the screen's preferences field must read from
        // that file.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_base", 0).edit().putString("city", "北京市").commit();
        assertEquals("北京市", start(Prefs.class).city);
    }

    @Test
    public void eventsReachOnlyLiveReceiversOfTheTargetClass() throws Exception {
        // Sets up three receivers: a live Probe, a Probe destroyed before the send, and an Other.
        // Only the live exact-class receiver a may get the event.
        Probe a = start(Probe.class);
        ActivityController<Probe> gone = Robolectric.buildActivity(Probe.class).setup();
        Other c = start(Other.class);
        gone.pause().stop().destroy();
        EventBus.createtInstance().sendEvent(Probe.class, 1, "x");
        assertEquals("[ev1:x]", a.got.toString());
        assertEquals("[]", gone.get().got.toString());
        assertEquals("[]", c.got.toString());

        // Sending from a background thread must not deliver straight away. Delivery happens only
        // after idle(0) lets the main thread run.
        Thread t = new Thread(() -> EventBus.createtInstance().sendEvent(Other.class, 2, null));
        t.start();
        t.join();
        assertEquals("[]", c.got.toString()); // delivered on the main thread
        idle(0);
        assertEquals("[ev2:null]", c.got.toString());
        // The event for Other.class must not reach the Probe.
        assertEquals("[ev1:x]", a.got.toString());
    }

    @Test
    public void injectionBindsFieldsAndClicksInsideTheSwipeBackLayout() {
        Other o = start(Other.class);
        // Walks up from the injected field until it finds a SwipeBackLayout or runs out of
        // parents.
        ViewParent v = o.field.getParent();
        while (v != null && !(v instanceof SwipeBackLayout)) v = v.getParent();
        assertTrue("content moved into the swipe-back layout", v instanceof SwipeBackLayout);
        // Clearing the field and injecting again shows that ViewUtils.inject binds the field Other
        // inherits from Probe.
        o.field = null;
        ViewUtils.inject(o);
        assertSame(o.findViewById(R.id.oldPass), o.field);
        click(o, R.id.submit);
        click(o, R.id.newPass1);
        click(o, R.id.newPass2);
        // A single click on submit gives clicks 1 even though inject has now run twice, and two
        // clicks give edits 2.
        assertEquals(1, o.clicks);
        assertEquals(2, o.edits);
    }

    @Test
    public void controllerFinishesByClassThenEverything() {
        Probe a = start(Probe.class), b = start(Probe.class);
        Other c = start(Other.class);
        // Only instances of exactly Probe are finished; the Other subclass stays open.
        Controller.getInstance().finishActivity(Probe.class);
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(c.isFinishing());
        // Finishes the remaining screen and kills the app's own process, which ShadowProcess
        // records.
        Controller.getInstance().exitAppDalvik();
        assertTrue(c.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void jsonRoundTripOfNestedMapsListsAndNulls() {
        // Null values, and a list that contains both null and an empty string, must survive the
        // round trip unchanged.
        Map<String, Object> inner = new HashMap<String, Object>();
        inner.put("specId", null);
        inner.put("tags", new ArrayList<Object>(Arrays.asList("a", null, "")));
        Map<String, Object> m = new HashMap<String, Object>();
        // Quotes, backslash, slash, newline, tab and non-ASCII text must be escaped on the way out
        // and restored on the way back.
        m.put("text", "中文 \"q\" \\ /\n\t");
        m.put("productList", new ArrayList<Object>(Arrays.asList(inner, new HashMap<String, Object>())));
        m.put("empty", new ArrayList<Object>());
        m.put("none", null);
        HashMap<String, Object> back = JsonParser.decode(JsonUtil.map2json(m));
        assertEquals(m, back);
        // Map equality alone would not show that a key with a null value is kept, so the key is
        // checked directly.
        assertTrue(back.containsKey("none"));

        // Numbers and booleans come back as strings: 12 gives "12" and true gives "true".
        // Whitespace around the text is accepted.
        m.put("n", 12);
        m.put("f", -1.5);
        m.put("b", true);
        back = JsonParser.decode(" " + JsonUtil.map2json(m) + "\n");
        assertEquals("12", back.get("n"));
        assertEquals("-1.5", back.get("f"));
        assertEquals("true", back.get("b"));
        ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        rows.add(inner);
        // list2json wraps the list, and the decoder returns it under the key "list".
        assertEquals(rows, JsonParser.decode(JsonUtil.list2json(rows)).get("list"));
        assertEquals("中", JsonParser.decode("{\"k\":\"\\u4e2d\"}").get("k"));

        // Each malformed input must give null rather than throw. The inputs are null, empty, a
        // top-level array, HTML, a missing value, an unclosed object, trailing text, an unquoted
        // key, a leading zero, a bad escape and a misspelled literal.
        for (String bad : new String[]{null, "", "[1]", "<html>", "{\"a\":}", "{\"a\":1", "{\"a\":1} x",
                "{a:1}", "{\"a\":01}", "{\"a\":\"\\x\"}", "{\"a\":tru}"}) {
            assertNull(bad, JsonParser.decode(bad));
        }
    }
}
