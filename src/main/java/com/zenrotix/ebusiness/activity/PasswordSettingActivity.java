/*
 * Sets the password for the phone number passed as the page parameter. doComplete checks both
 * entries with checkPass, requires them to match, and then posts TXN10501 with the phone and
 * password. Any response counts as success: the phone and user id are saved in Constants and
 * shared preferences, the login pages close, and MainActivity opens.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.base.Controller;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class PasswordSettingActivity extends ParentActivity {

    @ViewInject(R.id.et_firpw)
    private EditText firPassword;

    @ViewInject(R.id.et_secpw)
    private EditText secondPassword;

    private String phone = "";
    /**
     * Kept in a field so setupResponse can copy it into Constants.password after the request
     * returns.
     */
    private String pass1 = "";
    private String pass2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_password_setting);
    }

    @Override
    protected void setupView() {
        setupToolbar("设置密码", true);
    }

    @Override
    protected void setupData() {
        phone = getParam();
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        Constants.userPhone = phone;
        uiHelper.putStringToSharePreference("userPhone", Constants.userPhone);
        Constants.password = pass1;
        // The password stays in memory only: its stored entry is cleared, not written.
        uiHelper.putStringToSharePreference("userPassword", "");
        Constants.userId = (String) data.get("userId");
        uiHelper.putStringToSharePreference("userId", Constants.userId);
        // Both login pages are closed before MainActivity opens so they do not stay beneath it.
        Controller.getInstance().finishActivity(LoginActivity.class);
        Controller.getInstance().finishActivity(ForceLoginActivity.class);
        uiHelper.accessNextPage(MainActivity.class, true);

    }

    @OnClick(R.id.btn_forgetComplete)
    public void doComplete(View v) {
        pass1 = firPassword.getText().toString();
        pass2 = secondPassword.getText().toString();
        if (!checkPass(pass1)) {
            return;
        }

        if (!checkPass(pass2)) {
            return;
        }

        // Both entries have already passed checkPass, so a mismatch is the only remaining reason
        // not to send.
        if (pass1.equals(pass2)) {
            uiHelper.doPost(NetUtils.obtainTXN10501Params(phone, pass1), true);
        } else {
            uiHelper.showMsg("两次密码不相同");
        }
    }

    private boolean checkPass(String userPassword) {
        if ("".equals(userPassword)) {
            uiHelper.showMsg("密码不能为空");
            return false;
        } else  if (!userPassword.matches("^[A-Za-z0-9]{6,16}") || userPassword.matches("^[0-9]{6,9}$")) {

            uiHelper.showMsg("密码不符合规则，必须为6-16位字母和数字组成");

            return false;
        }
        return true;
    }
}
