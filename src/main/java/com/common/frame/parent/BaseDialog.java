/*
 * A Dialog with no title bar and a transparent window background, so the subclass's content view
 * alone decides what appears on screen. The no-title feature is requested in the constructor,
 * which runs before any setContentView call, as requestWindowFeature requires.
 */
package com.common.frame.parent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 无边框对话框：无标题栏、透明窗口背景，内容由子类setContentView提供
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
