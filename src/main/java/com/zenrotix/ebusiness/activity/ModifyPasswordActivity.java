/*
 * Lets the logged-in user change their password. doModify reads the three fields, checks them
 * locally and posts TXN10507 with the old and new passwords. Any reply that reaches setupResponse
 * is treated as success: it updates the in-memory password and closes the screen.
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

public class ModifyPasswordActivity extends ParentActivity {
    @ViewInject(R.id.oldPass)
    private EditText oldPassEt;
    @ViewInject(R.id.newPass1)
    private EditText newPass1Et;
    @ViewInject(R.id.newPass2)
    private EditText newPass2Et;

    /**
     * doModify fills these fields on each submit so that setupResponse can later store newPass1.
     */
    private String oldPass = "";
    private String newPass1 = "";
    private String newPass2 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_modify_password);
    }

    @Override
    protected void setupView() {

    }

    @Override
    protected void setupData() {
        setupToolbar("修改密码", true);
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        // requestId is not checked, because TXN10507 is the only request this screen sends.
        uiHelper.showMsg("修改密码成功，请牢记您的密码");
        Constants.password = newPass1;
        // The password stays in memory only: its stored entry is cleared, not written.
        uiHelper.putStringToSharePreference("password", "");
        finish();
    }

    @OnClick(R.id.submit)
    public void doModify(View v) {
        oldPass = oldPassEt.getText().toString();
        newPass1 = newPass1Et.getText().toString();
        newPass2 = newPass2Et.getText().toString();
        // The checks run in order and stop at the first failure, so each submit shows at most one
        // message.
        if(TextUtils.isEmpty(oldPass)) {
            uiHelper.showMsg("原始密码不能为空");
            return;
        }
        if(TextUtils.isEmpty(newPass1)) {
            uiHelper.showMsg("新密码不能为空");
            return;
        }
        if(TextUtils.isEmpty(newPass2)) {
            uiHelper.showMsg("确认新密码不能为空");
            return;
        }
        if(!newPass1.equals(newPass2)) {
            uiHelper.showMsg("两次密码不相同");
            return;
        }
        // matches must fit the whole string: 6 to 16 ASCII letters or digits, and all-digit
        // passwords of 6 to 9 characters are refused. Example: "abc123" passes, "123456" fails,
        // "1234567890" passes and "abc_12" fails.
        if(!newPass1.matches("^[A-Za-z0-9]{6,16}") || newPass1.matches("^[0-9]{6,9}$")) {
            uiHelper.showMsg("密码不符合规则，必须为6-16位字母和数字组成");
            return;
        }
        uiHelper.doPost(NetUtils.obtainTXN10507Params(oldPass, newPass1), true);
    }
}
