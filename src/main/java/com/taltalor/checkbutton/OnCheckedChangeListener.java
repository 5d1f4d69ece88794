/*
 * Callback that CheckButton calls with itself and its new checked state.
 */
package com.taltalor.checkbutton;

public interface OnCheckedChangeListener {

    void onCheckedChanged(CheckButton buttonView, boolean isChecked);

}
