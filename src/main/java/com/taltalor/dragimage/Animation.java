package com.taltalor.dragimage;

/**
 * One step of an animation on a GestureImageView.
 */
public interface Animation {

    /**
     * @param millisecond time since the last step
     * @return true while the animation should go on
     */
    boolean update(GestureImageView view, long millisecond);

}
