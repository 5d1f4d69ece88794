package com.taltalor.checkbutton;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that toggles checked on click. The checked state is part of its drawable state, so a
 * selector background with state_checked shows it.
 */
public class CheckButton extends TextView {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    private OnCheckedChangeListener listener;

    public CheckButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    /**
     * The listener is told only when the state really changes.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

}
