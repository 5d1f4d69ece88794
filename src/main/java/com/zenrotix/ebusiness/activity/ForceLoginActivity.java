/*
 * Login screen with its left toolbar button hidden and its right button opening registration.
 * Logging in checks the phone format and a non-empty password, then posts both via
 * obtainTXN10502Params. A successful response stores the user's id, phone, picture and name, then
 * replaces this screen with MainActivity.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class ForceLoginActivity extends ParentActivity {
    @ViewInject(R.id.phone)
    private EditText phoneEt;
    @ViewInject(R.id.password)
    private EditText passwordEt;
    String userPhone = "";
    String userPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_login);
    }

    @Override
    protected void setupView() {
        setupTopBaseView("登录", "注册", false);
        findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right://注册界面
                uiHelper.accessNextPage(RegisterActivity.class, false);
            default:
                break;
        }
    }

    @OnClick(R.id.loginBtn)
    public void doLoginBtn(View view) {
        if (checkPhone()) {
            if (TextUtils.isEmpty(userPassword)) {
                uiHelper.showMsg("密码不能为空");
            } else {
                uiHelper.doPost(NetUtils.obtainTXN10502Params(userPhone, userPassword), true);
            }
        }
    }

    @OnClick(R.id.forgetPassword)
    public void doForgetPassword(View view) {
        uiHelper.accessNextPage(ForgetPasswordActivity.class, false);
    }

    /**
     * Reads both fields into userPhone and userPassword, so doLoginBtn's password check relies on
     * this running first. A phone passes only if it has 11 characters and starts with "1":
     * "13800000000" passes, while "1380000000" (10 characters) and "23800000000" fail.
     */
    private boolean checkPhone() {
        userPhone = phoneEt.getText().toString();
        userPassword = passwordEt.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            uiHelper.showMsg("手机号码不能为空！");
        } else {
            if (userPhone.subSequence(0, 1).equals("1") && userPhone.length() == 11) {
                return true;
            } else {
                uiHelper.showMsg("请填写真实手机号码！");
            }
        }
        return false;
    }


    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        // userId and userPhone go to both Constants and shared preferences; userPic and userName
        // go only to Constants.
        String userId = (String) data.get("userId");
        Constants.userId = userId;
        uiHelper.putStringToSharePreference("userId", userId);
        Constants.userPhone = userPhone;
        uiHelper.putStringToSharePreference("userPhone", userPhone);
        Constants.userPic = (String) data.get("userPic");
        Constants.userName = (String) data.get("userName");
        if ("reLogin".equals(getParam())) {
            uiHelper.accessNextPage(MainActivity.class, true);
        } else {
            uiHelper.accessNextPage(MainActivity.class, true);
        }
    }

}
