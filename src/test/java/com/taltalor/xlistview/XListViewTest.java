/*
 * Checks XListView under Robolectric: its adapter puts a disabled header before the data rows and
 * a disabled footer after them, while item clicks still resolve to the right data. Dragging far
 * enough down calls onRefresh once until stopRefresh, and reaching or tapping the footer calls
 * onLoadMore once until stopLoadMore. Each test builds the list through show, which records
 * listener callbacks in calls. pull and tapFooter then drive touches and footer clicks, and the
 * assertions compare calls as a string.
 */
package com.taltalor.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenrotix.ebusiness.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** XListView: the header row before the data, pull-to-refresh and load-more calls. */
public class XListViewTest extends AppTestBase {

    /**
     * Names of listener callbacks in the order they arrive; JUnit makes a new instance per test,
     * so each test starts with it empty.
     */
    private final List<String> calls = new ArrayList<String>();
    private XListView list;

    /**
     * The listener is set before the list is laid out, so a load-more that fires during the first
     * layout is recorded; the 480 by 800 size leaves room below a few rows.
     */
    private void show(int rows, boolean loadMore) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(a, null);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("more");
            }
        });
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < rows; i++) data.add("row" + i);
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, data));
        list.setPullLoadEnable(loadMore);
        a.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // idle(0) runs main-looper work that is due now, such as the first layout, without moving
        // the clock.
        idle(0);
    }

    /** Drags down by dy pixels from the top and lets go. */
    private void pull(float dy) {
        // Every event shares down time t, and event times step by 10 ms, so the events read as one
        // drag.
        long t = System.currentTimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Four moves, each a quarter of dy, starting from y 10; for dy 80 the finger passes y 30,
        // 50, 70 and 90, then lifts at 90.
        for (int i = 1; i <= 4; i++)
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + dy * i / 4, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
        // Runs the main-looper work queued by the release before the test looks at calls.
        idle(0);
    }

    private void tapFooter() {
        // The footer is the adapter's last position (4 with three rows); the click goes to the
        // first child of its view, not to the row itself.
        ListAdapter ad = list.getAdapter();
        ((ViewGroup) ad.getView(ad.getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    @Test
    public void headerTakesPositionZeroAndRowsFollowIt() {
        show(3, false);
        final List<Object> picked = new ArrayList<Object>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position + "=" + parent.getItemAtPosition(position));
            }
        });
        ListAdapter ad = list.getAdapter();
        assertEquals(5, ad.getCount()); // header, 3 rows, footer
        // Header and footer positions report disabled, so only data rows can be picked.
        assertFalse(ad.isEnabled(0));
        assertFalse(ad.isEnabled(4));
        // Positions are the list's own, so the header shifts them: position 1 is row0 and position
        // 3 is row2.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 3, 2);
        assertEquals("[1=row0, 3=row2]", picked.toString());
        // Child 2 shows row1, so child 0 is the header and child 1 is row0.
        assertEquals("row1", ((TextView) list.getChildAt(2)).getText().toString());
    }

    @Test
    public void pullPastTheHeaderRefreshesOnceUntilStopped() {
        show(3, false);
        pull(80); // 80 / 1.8 stays under the 60 px header
        assertEquals("[]", calls.toString());
        pull(300);
        pull(300); // still refreshing
        assertEquals("[refresh]", calls.toString());
        // Ending the running refresh lets the next long pull start another one.
        list.stopRefresh();
        pull(300);
        assertEquals("[refresh, refresh]", calls.toString());
        list.stopRefresh();
        // With pull refresh off, even a long pull calls nothing.
        list.setPullRefreshEnable(false);
        pull(300);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void reachingOrTappingTheFooterLoadsMoreOnceUntilStopped() {
        show(3, true); // all rows fit, so the footer is reached at once
        assertEquals("[more]", calls.toString());
        tapFooter();
        // While a load is running, a footer tap adds no second call.
        assertEquals("[more]", calls.toString());
        list.stopLoadMore();
        tapFooter();
        assertEquals("[more, more]", calls.toString());
        list.stopLoadMore();
        // With load-more off, the footer tap no longer calls the listener.
        list.setPullLoadEnable(false);
        tapFooter();
        assertEquals(Arrays.asList("more", "more"), calls);
    }
}
