package com.taltalor.pickerview;

public interface OnWheelChangedListener {

    /**
     * Called whenever the wheel's current item changes.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
