package com.taltalor.swipeback;

/**
 * What an activity with swipe-back offers.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * Slides the content away and finishes the activity.
     */
    void scrollToFinishActivity();

}
