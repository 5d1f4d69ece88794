/*
 * Decays a fling velocity frame by frame and reports each frame's displacement to a listener,
 * stopping once both axes have dropped to the threshold or below. The caller sets the velocities
 * (and optionally the factor) first, then calls update repeatedly with the elapsed milliseconds
 * until it returns false.
 */
package com.taltalor.dragimage;

public class FlingAnimation implements Animation {

    private float velocityX;

    private float velocityY;

    private float factor = 0.95f;

    private float threshold = 10.0f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long millisecond) {
        final float second = millisecond / 1000f;
        // The move uses the velocity before this frame's decay: at 1000 units per second and 16
        // ms, moveX is 16, then velocityX drops to 950 with the default factor.
        float moveX = velocityX * second;
        float moveY = velocityY * second;
        velocityX *= factor;
        velocityY *= factor;
        // Goes on while either axis is above the threshold, so a fling along one axis runs its course.
        final boolean update = Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(moveX, moveY);
            if (!update) {
                listener.onComplete();
            }
        }
        return update;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }

}
