package com.taltalor.dragimage;

public interface FlingAnimationListener {

    /** The distance moved in this step. */
    void onMove(float x, float y);

    void onComplete();

}
