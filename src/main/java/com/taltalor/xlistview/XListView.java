/*
 * Adds a header whose visible height follows the pull, and a footer row that asks for more data.
 * onTouchEvent grows the header by finger travel divided by PULL_RATIO. On release past
 * headerHeight it sets refreshing and calls onRefresh; resetHeader then starts a Scroller, which
 * computeScroll applies through setVisibleHeight each frame. The refreshing and loading flags keep
 * each callback from firing again until stopRefresh or stopLoadMore clears them. The footer joins
 * on the first setAdapter and shows only while load-more is enabled.
 */
package com.taltalor.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header (always list position 0) and a load-more footer.
 * Pulling the header past its height and letting go refreshes; reaching or tapping the footer
 * loads more. stopRefresh and stopLoadMore end the two.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel per pixel of header growth: a 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;

    private final Scroller scroller;

    /** Holds the header content; its height is how far the header is pulled out. */
    private final LinearLayout headerBox;

    private final TextView headerHint;

    private final TextView headerTime;

    /**
     * 60 dp in pixels, which is 180 at density 3; it is both the release threshold and the height
     * held while refreshing.
     */
    private final int headerHeight;

    private final TextView footerHint;

    private boolean refreshEnable = true;

    private boolean refreshing;

    /**
     * Off by default, so the footer stays hidden and startLoadMore does nothing until
     * setPullLoadEnable(true).
     */
    private boolean loadEnable;

    private boolean loading;

    /**
     * -1 means no position is recorded; up and cancel reset it to this.
     */
    private float lastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);

        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = text(context, 15, "下拉刷新");
        headerTime = text(context, 12, "");
        headerTime.setVisibility(GONE);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        headerBox = new LinearLayout(context);
        // Bottom gravity keeps the fixed-height content at the box's bottom, so its lower part
        // shows first as the box grows.
        headerBox.setGravity(Gravity.BOTTOM);
        headerBox.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // ListView measures a header of height 0 as unbounded, so the box of changing height sits
        // inside a wrapping layout.
        LinearLayout header = new LinearLayout(context);
        // Starts at height 0, so the header is hidden.
        header.addView(headerBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerHint = text(context, 15, "查看更多");
        footerHint.setPadding(0, (int) (15 * density), 0, (int) (15 * density));
        footerHint.setVisibility(GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scrolling so that onScroll can trigger load-more.
        setOnScrollListener(this);
    }

    private static TextView text(Context context, int sp, String text) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(Color.GRAY);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, ahead of the first adapter, so it stays the last row.
        if (getFooterViewsCount() == 0) {
            LinearLayout footer = new LinearLayout(getContext());
            footer.addView(footerHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    /**
     * The footer shows only while load-more is enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText("上次更新：" + time);
        headerTime.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        // Does nothing unless refreshing; clearing the flag first makes resetHeader slide the
        // header out of sight instead of holding it open.
        if (refreshing) {
            refreshing = false;
            headerHint.setText("下拉刷新");
            resetHeader();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerHint.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // Nothing happens while disabled or already loading. loading is set even without a
        // listener, so only stopLoadMore allows the next load.
        if (loadEnable && !loading) {
            loading = true;
            footerHint.setText("正在加载");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private int visibleHeight() {
        // Reads the layout parameter, which changes at once, rather than a measured height that
        // waits for the next layout pass.
        return headerBox.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
        // Negative results, as from pushing up, become 0.
        lp.height = Math.max(0, height);
        headerBox.setLayoutParams(lp);
        if (!refreshing) {
            headerHint.setText(lp.height > headerHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    /**
     * Slides the header back: to its full height while refreshing, else out of sight.
     */
    private void resetHeader() {
        int height = visibleHeight();
        int end = refreshing ? headerHeight : 0;
        // A hidden header needs nothing. A refreshing header at or below headerHeight is left
        // where it is. Anything else slides to end: refreshing at 250 with a headerHeight of 180
        // scrolls by -70 over 400 ms.
        if (height == 0 || refreshing && height <= headerHeight) {
            return;
        }
        scroller.startScroll(0, height, 0, end - height, 400);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts from here, with a delta of 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Acts only at the top of the list, and only if the header is already out or the
                // finger moves down, so an upward drag with the header hidden scrolls the list
                // instead.
                if (refreshEnable && getFirstVisiblePosition() == 0 && (visibleHeight() > 0 || deltaY > 0)) {
                    setVisibleHeight((int) (visibleHeight() + deltaY / PULL_RATIO));
                    // Keeps the header at the top while it changes height.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only on release past headerHeight; resetHeader then settles
                    // the header at headerHeight, or at 0 when no refresh is running.
                    if (refreshEnable && !refreshing && visibleHeight() > headerHeight) {
                        refreshing = true;
                        headerHint.setText("正在加载");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeader();
                }
                break;
        }
        // ListView still handles every event, so scrolling and row clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setVisibleHeight(scroller.getCurrY());
            // Asks for another frame until the Scroller is done.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the footer, the last row, loads more.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
                && getFooterViewsCount() > 0 && totalItemCount > getHeaderViewsCount() + 1) {
            startLoadMore();
        }
    }

}
