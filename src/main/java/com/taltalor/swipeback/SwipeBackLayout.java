/*
 * Moves the activity's content into this layout and lets a ViewDragHelper slide it sideways from
 * the tracked edge. attachToActivity must run before any touch, because the drag callback compares
 * against the content it sets and finishes the activity it stores. On capture the window turns
 * translucent. On release the content settles at 0 or at full width, and reaching full width
 * finishes the activity. computeScroll steps each settle frame by frame.
 */
package com.taltalor.swipeback;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. A drag from the tracked edge moves the content sideways; let go past
 * a third of the width, it slides out and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Release fraction of the width: with a width of 1000, a left of 301 settles out and finishes,
     * while 300 settles back.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;

    private Activity activity;

    private View content;

    /**
     * The flags tryCaptureView checks; setEdgeTrackingEnabled keeps them equal to what the helper
     * tracks.
     */
    private int edge = ViewDragHelper.EDGE_LEFT;

    private boolean enable = true;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Captures only the wrapped content, and only when the pointer went down on a
                // tracked edge, so other drags still reach the content's children.
                return child == content && dragHelper.isEdgeTouched(edge, pointerId);
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Done at capture, before the content moves, so the activity below can show
                // through the uncovered strip.
                SwipeBackUtils.convertActivityToTranslucent(SwipeBackLayout.this.activity);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left within 0 to width: with a width of 1000, -20 becomes 0 and 1200
                // becomes 1000, so the content only ever moves right.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                int left = child.getLeft() > getWidth() * FINISH_THRESHOLD ? getWidth() : 0;
                dragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // The clamp caps left at the width, so this is reached only at the end of a slide
                // out; the isFinishing check stops a second finish on later callbacks.
                if (left >= getWidth() && !SwipeBackLayout.this.activity.isFinishing()) {
                    SwipeBackLayout.this.activity.finish();
                    // Skips the window animation, since the content has already slid away.
                    SwipeBackLayout.this.activity.overridePendingTransition(0, 0);
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(edge);
    }

    /**
     * @param edgeFlags ViewDragHelper edge flags, 1 being the left edge
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        edge = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public void scrollToFinishActivity() {
        // Needs attachToActivity first; reaching full width makes onViewPositionChanged finish the
        // activity.
        dragHelper.smoothSlideViewTo(content, getWidth(), 0);
        invalidate();
    }

    /**
     * Moves the decor view's child into this layout, giving it the window background.
     */
    void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        content.setBackgroundDrawable(a.getDrawable(0));
        a.recycle();
        // Removed first because a view can have only one parent.
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, never intercepts, so the children get every event.
        return enable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) advances one step and reports whether more remain; each further
        // step gets its own animation frame.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

}
