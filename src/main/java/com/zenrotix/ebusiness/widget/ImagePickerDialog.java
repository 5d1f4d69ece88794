/*
 * Shows a full-width, untitled dialog for picking an image source. The takePhoto button sends an
 * empty message with what 0 to the given handler, and choosePhoto sends what 1. Every click,
 * cancel included, then dismisses the dialog.
 */
package com.zenrotix.ebusiness.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenrotix.ebusiness.R;

/**
 * 选择图片来源：拍照发送 what 0，从相册选择发送 what 1，选择后关闭
 */
public class ImagePickerDialog extends Dialog implements View.OnClickListener {

    private Handler mHandler;

    public ImagePickerDialog(Context context, Handler handler) {
        super(context);
        mHandler = handler;
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_picker);
        // Set after the content so the dialog spans the screen width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.takePhoto).setOnClickListener(this);
        findViewById(R.id.choosePhoto).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takePhoto) {
            mHandler.sendEmptyMessage(0);
        } else if (v.getId() == R.id.choosePhoto) {
            mHandler.sendEmptyMessage(1);
        }
        dismiss();
    }
}
