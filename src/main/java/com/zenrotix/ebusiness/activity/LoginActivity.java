/*
 * Checks the phone number and password locally, posts the login, and on the reply records the user
 * in Constants and shared preferences. The top bar's right button opens registration, and the
 * forgot-password link opens its own page. After login the page either goes to MainActivity or
 * closes, depending on its launch param.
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

/**
 * 登录页
 */
public class LoginActivity extends ParentActivity {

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
        setupTopBaseView("登录", "注册", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			uiHelper.accessNextPage(RegisterActivity.class, false);
			break;

		default:
			break;
		}
	}
	
	@OnClick(R.id.loginBtn)
	public void doLoginBtn(View v){
        // checkPhone also copies both fields into userPhone and userPassword, so the password
        // check below depends on it running first.
        if (checkPhone()){
        	if (TextUtils.isEmpty(userPassword)){
        		uiHelper.showMsg("密码不能为空");
        	}else {
        		uiHelper.doPost(NetUtils.obtainTXN10502Params(userPhone, userPassword), true);
        	}
        }
	}
	
	@OnClick(R.id.forgetPassword)
	public void doForgetPassword(View v){
		uiHelper.accessNextPage(ForgetPasswordActivity.class, false);
	}
	
    private boolean checkPhone(){
		userPhone = phoneEt.getText().toString();
    	userPassword = passwordEt.getText().toString();
		// The empty check comes first because subSequence(0, 1) would throw on an empty string.
		if (TextUtils.isEmpty(userPhone)){
			 uiHelper.showMsg("手机号码不能为空！");
		}else if (!userPhone.subSequence(0, 1).equals("1") || (userPhone.length()!=11)){
			 uiHelper.showMsg("请填写真实手机号码！");
		}else {
			return true;
		}
		return false;
    }

	@SuppressWarnings("rawtypes")
	@Override
	public void setupResponse(int method, int sign, HashMap data) {
		// The id and the phone read at tap time are kept both in Constants and in shared
		// preferences; picture and name go only into Constants.
		String userId = (String) data.get("userId");
		Constants.userId =  userId;
		uiHelper.putStringToSharePreference("userId", userId);
		
		Constants.userPhone =  userPhone;
		uiHelper.putStringToSharePreference("userPhone", userPhone);
		
		Constants.userPic =  (String) data.get("userPic");
		Constants.userName =  (String) data.get("userName");
		
		// Launched with the "reLogin" param, the page goes on to MainActivity; otherwise it just
		// closes.
		if ("reLogin".equals(getParam())){
			uiHelper.accessNextPage(MainActivity.class, true);
		}else {
		   finish();
		}
	}

}
