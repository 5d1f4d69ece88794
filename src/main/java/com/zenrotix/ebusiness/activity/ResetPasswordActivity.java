/*
 * Final step of a password reset. The phone number arrives as the screen parameter, the user types
 * the new password twice, and request 10503 submits it. Both entries must pass checkPass and be
 * equal before anything is sent. Any reply reaching setupResponse is handled as success: it stores
 * the phone in Constants.userPhone and in shared preferences under "userPhone", then closes the
 * screen.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class ResetPasswordActivity extends ParentActivity{

	@ViewInject(R.id.et_firpw)
	private EditText firPassword;
	@ViewInject(R.id.et_secpw)
	private EditText secondPassword;

	private String phone ="";
	private String pass1 ="";
	private String pass2 ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_password_reset);
	}

	@Override
	protected void setupView() {
		setupToolbar("重置密码",true);
	}

	@Override
	protected void setupData() {
		phone = getParam();
	}

	@Override
	public void setupResponse(int mRequestCode, int resultCode, HashMap data) {
		uiHelper.showMsg("密码修改成功");
		Constants.userPhone = phone;
		uiHelper.putStringToSharePreference("userPhone",phone);
		finish();
	}

	@OnClick(R.id.tv_complete)
	public void doComplete(View view){
		pass1 = firPassword.getText().toString();
		pass2 = secondPassword.getText().toString();
		// The && stops at the first failure, so an empty or invalid first entry shows only its own
		// message and the second entry is not checked.
		if(checkPass(pass1) && checkPass(pass2)){
			if(pass1.equals(pass2)){
				uiHelper.doPost(NetUtils.obtainTXN10503Params(phone,pass1), true);
			}else
				uiHelper.showMsg("两次密码不相同");
		}
	}

	/**
	 * 检查密码
	 */
	private boolean checkPass(String userPassword){
		boolean flag = false;
		if("".equals(userPassword))
			uiHelper.showMsg("密码不能为空");
		else if(!userPassword.matches("^[A-Za-z0-9]{6,16}")||userPassword.matches("^[0-9]{6,9}$")){
			uiHelper.showMsg("密码不符合规则，必须为6-16位字母和数字组成");
		}else
			flag = true;
		return flag;
	}
}
