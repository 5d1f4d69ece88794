/*
 * A loading dialog that shows frame_loading_dialog and starts its frame animation 500 ms after
 * construction. As an HttpLoadingInterface, showLoading and dismissLoading show and hide it.
 * setTask stores the request so that pressing back can cancel it.
 */
package com.common.frame.parent;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.core.net.HttpAsyncTask;
import com.framework.core.net.HttpLoadingInterface;
import com.zenrotix.ebusiness.R;

public class ProgressDialog extends BaseDialog implements HttpLoadingInterface {


    private TextView contentTv;
    private HttpAsyncTask mTask;



    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.frame_loading_dialog);
        contentTv = (TextView) findViewById(R.id.progress_dialog_content);
        // The message's what value is ignored. The delay only postpones the animation start.
        handler.sendEmptyMessageDelayed(0, 500);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // mTask is set only through setTask, so setTask must be called before back can be pressed.
        // Otherwise mTask is null here.
        mTask.cancelTask();
        super.onBackPressed();
    }


    public void setContent(String content) {
        contentTv.setText(content);
    }

    // 延迟启动加载动画
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Needs progress_dialog_loading to have an AnimationDrawable background, or the cast
            // fails.
            ImageView iv = (ImageView) findViewById(R.id.progress_dialog_loading);
            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getBackground();
            animationDrawable.start();
        }
    };


    @Override
    public void showLoading() {
        show();
    }

    @Override
    public void dismissLoading() {
        dismiss();
    }

    @Override
    public void setTask(HttpAsyncTask task) {
        mTask=task;
    }
}
