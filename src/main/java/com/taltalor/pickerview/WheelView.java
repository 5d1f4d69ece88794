/*
 * Draws the adapter's items one every itemHeight pixels, offset by a scroll position, so the item
 * at position / itemHeight sits between two lines at the view's center. Touch drags move position
 * directly. Releasing the touch starts a Scroller fling, and computeScroll feeds the scroller's
 * output back through moveTo, then starts a short scroll to land exactly on currentItem.
 * setAdapter, setCurrentItem and moveTo report item changes to the listeners in the order they
 * were registered.
 */
package com.taltalor.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of five rows with the current item in the middle. Dragging and flinging scroll
 * it; it always comes to rest on an item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller scroller;

    /**
     * 40dp in pixels; every conversion between position and item index multiplies or divides by
     * this.
     */
    private final int itemHeight;

    private ArrayWheelAdapter<?> adapter;

    /**
     * Kept between 0 and max(0, count - 1) by clamp and moveTo.
     */
    private int currentItem;

    /** Scroll position in pixels; currentItem * itemHeight when at rest. */
    private int position;

    /** True while a fling from the user runs, which moves the current item with it. */
    private boolean flinging;

    private VelocityTracker tracker;

    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);
    }

    /**
     * The current item is kept inside the new item count. Unless the new adapter is empty, the
     * listeners are told, since the item under the current index is a new one.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int old = currentItem;
        // Stops any running scroll first, so computeScroll cannot move position past the new item
        // count afterwards.
        scroller.forceFinished(true);
        currentItem = clamp(currentItem);
        position = currentItem * itemHeight;
        invalidate();
        if (count() > 0) {
            notifyChanged(old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * The current item changes at once; animated only scrolls the picture there.
     */
    public void setCurrentItem(int index, boolean animated) {
        index = clamp(index);
        flinging = false;
        scroller.forceFinished(true);
        if (animated) {
            // Scrolls over 400 ms from the current picture to the target. flinging is false, so
            // moveTo does not change currentItem during the scroll.
            scroller.startScroll(0, position, 0, index * itemHeight - position, 400);
        } else {
            position = index * itemHeight;
        }
        invalidate();
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        // With no items count() - 1 is -1, so the result is 0. With 3 items, clamp(5) gives 2 and
        // clamp(-2) gives 0.
        return Math.max(0, Math.min(index, count() - 1));
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : listeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Moves to a scroll position; when track is set the current item follows the position.
     */
    private void moveTo(int pos, boolean track) {
        // Bounds position to the range from the first to the last item: with 3 items and
        // itemHeight 120, 500 becomes 240.
        position = Math.max(0, Math.min(pos, Math.max(0, count() - 1) * itemHeight));
        // Rounds to the nearest item: with itemHeight 120, position 59 gives item 0 and position
        // 60 gives item 1.
        int item = (position + itemHeight / 2) / itemHeight;
        if (track && item != currentItem) {
            int old = currentItem;
            currentItem = item;
            notifyChanged(old, item);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows, limited by the parent's spec; width takes whatever the parent
        // offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(VISIBLE_ITEMS * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2, centerY = getHeight() / 2;
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        // Offset that centers the text vertically on y, since drawText places the baseline at y.
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < count(); i++) {
            // Item i is drawn i rows below the center and moved up by position, so the item at
            // position / itemHeight lands on the center.
            int y = centerY + i * itemHeight - position;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == currentItem ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(String.valueOf(adapter.getItem(i)), centerX, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (smaller y) raises position, which brings later items to the
                // center; the current item follows.
                moveTo((int) (position + lastY - event.getY()), true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                flinging = true;
                // Velocity is negated for the same reason as the drag, and the fling is bounded to
                // the valid position range.
                scroller.fling(0, position, 0, (int) -tracker.getYVelocity(), 0, 0, 0,
                        Math.max(0, count() - 1) * itemHeight);
                // The tracker is released here and obtained again on the next touch event.
                tracker.recycle();
                tracker = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY(), flinging);
            // When a fling ends between items, this 200 ms scroll lands on currentItem. flinging
            // is set to false so the settle cannot change the item.
            if (scroller.isFinished() && position != currentItem * itemHeight) {
                // Settle on the current item.
                flinging = false;
                scroller.startScroll(0, position, 0, currentItem * itemHeight - position, 200);
            }
            postInvalidate();
        }
    }

}
