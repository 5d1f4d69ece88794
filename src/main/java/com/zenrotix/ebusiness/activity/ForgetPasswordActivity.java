/*
 * Lets a user recover a password by phone. The phone field is checked, a verification code request
 * is posted, and its reply starts a one-second countdown on the send button. Submitting the phone
 * with the entered code posts a second request, and its reply opens ResetPasswordActivity with the
 * phone. Both click handlers pass through checkPhone, which stores the phone for the response
 * handler. Replies arrive in setupResponse, keyed by transaction code 10701 or 10702.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends ParentActivity {

    @ViewInject(R.id.phone)
    private EditText phoneEt;
    @ViewInject(R.id.sendCheckCode)
    private Button sendCheckCodeBtn;
    @ViewInject(R.id.checkCode)
    private EditText checkCodeEt;

    /**
     * Set by every checkPhone call, even one that fails, and handed to ResetPasswordActivity when
     * the 10702 reply arrives.
     */
    private String userPhone = "";
    /**
     * Reset on the UI thread and decremented on the countdown thread, so it is volatile so that
     * each thread sees the other's writes.
     */
    private volatile int count = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_register);
    }

    @Override
    protected void setupView() {
        setupToolbar("忘记密码", true);
    }

    @Override
    public void setupResponse(int txnCode, int dataType, HashMap data) {
        // 10701 answers the code request and starts the countdown; 10702 answers the code check
        // and opens the reset page with the stored phone.
        if (10701 == txnCode) {
            reSendcheckCode();
        } else if (10702 == txnCode) {
            uiHelper.accessNextPage(ResetPasswordActivity.class, userPhone, true);
        }
    }

    @OnClick(R.id.completeBtn)
    public void doCompleteBtn(View view) {
        if (checkPhone()) {
            String checkCode = checkCodeEt.getText().toString();
            if (TextUtils.isEmpty(checkCode)) {
                uiHelper.showMsg("验证码不能为空");
            } else {
                uiHelper.doPost(NetUtils.obtainTXN10702Params(userPhone, checkCode, "3"), true);
            }
        }
    }

    @OnClick(R.id.sendCheckCode)
    public void dosendCheckCodeBtn(View view) {
        if (checkPhone()) {
            // Reset before posting, so the countdown started by the 10701 reply begins at 60 even
            // after an earlier run.
            count = 60;
            uiHelper.doPost(NetUtils.obtainTXN10701Params(userPhone, "3"), true);
        }
    }

    /**
     * check输入的手机号码
     */
    private boolean checkPhone() {
        boolean check = false;
        userPhone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            uiHelper.showMsg("手机号码不能为空！");
        } else {
            // Accepts only 11 characters that start with 1: 13800000000 passes, while 23800000000
            // or 1380000 fail. The string is non-empty here, so taking its first character stays
            // in range.
            if (!userPhone.subSequence(0, 1).equals("1") || userPhone.length() != 11) {
                uiHelper.showMsg("请填写真实手机号码！");
                check = false;
            } else {
                check = true;
            }
        }
        return check;
    }

    /**
     * Counts down once a second on a background thread and updates the button on the UI thread.
     * The button is disabled from the start until the tick after the one showing (0), then it is
     * enabled again with the plain label. Starting from 60, the first tick shows (59). Only the
     * thread counts down, and it stops on the tick it posts for the plain label.
     */
    private void reSendcheckCode() {
        sendCheckCodeBtn.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                try {
                    int left;
                    do {
                        // Sleeping before the decrement places the first label change one second
                        // after the reply; the button is already disabled by then.
                        Thread.sleep(1000);
                        final int shown = left = --count;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (shown >= 0) {
                                    sendCheckCodeBtn.setEnabled(false);
                                    sendCheckCodeBtn.setText("重新发送(" + shown + ")");
                                } else {
                                    sendCheckCodeBtn.setText("重新发送");
                                    sendCheckCodeBtn.setEnabled(true);
                                }
                            }
                        });
                    } while (left >= 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }
}
