/*
 * Registration step that verifies a phone number by SMS code before password setup. The send
 * button and the complete button both go through checkPhone, which also stores the typed number in
 * userPhone. A 10701 reply starts the resend countdown on the send button. A 10702 reply opens
 * PasswordSettingActivity with userPhone as its parameter.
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

/*输入手机号*/
public class RegisterActivity extends ParentActivity{

	@ViewInject(R.id.phone)
	private EditText phoneEt;
	@ViewInject(R.id.checkCode)
	private EditText checkCodeEt;
	@ViewInject(R.id.sendCheckCode)
	private Button sendCheckCodeBtn;

	private String userPhone = "";

	/**
	 * Seconds left in the countdown. It is volatile because the thread in reSendcheckCode
	 * decrements it while dosendCheckCodeBtn resets it on the UI thread.
	 */
	private volatile int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init(R.layout.activity_register);
	}

	@Override
	protected void setupView() {
		setupToolbar("注册", true);

	}

	@Override
	public void setupResponse(int mRequestCode, int resultCode, HashMap data) {
		if (10701 == mRequestCode) {
			reSendcheckCode();
		} else if (10702 == mRequestCode) {
			uiHelper.accessNextPage(PasswordSettingActivity.class, userPhone, true);
		}
	}

	@OnClick(R.id.completeBtn)
	public void doCompleteBtn(View view) {
		if (checkPhone()) {
			String checkCode = checkCodeEt.getText().toString();
			if (TextUtils.isEmpty(checkCode))
				uiHelper.showMsg("验证码不能为空");
			else
				uiHelper.doPost(NetUtils.obtainTXN10702Params(userPhone, checkCode, "0"), true);
		}
	}

	@OnClick(R.id.sendCheckCode)
	public void dosendCheckCodeBtn(View view) {
		if (checkPhone()) {
			// The reset comes before posting, so each new countdown starts again from 60;
			// reSendcheckCode itself never resets it.
			count = 60;
			uiHelper.doPost(NetUtils.obtainTXN10701Params(userPhone,"0"), true);
		}
	}

	/*手机号码验证*/
	private boolean checkPhone() {
		boolean flag = false;

		// Stored even when the number is invalid, because doCompleteBtn and the 10702 handler read
		// userPhone after this call.
		userPhone = phoneEt.getText().toString();

		if (TextUtils.isEmpty(userPhone))
			uiHelper.showMsg("手机号码不能为空！");
		else {
			String firstChar = userPhone.subSequence(0, 1).toString();
			// Passes only text that starts with 1 and is exactly 11 characters long. Ten
			// characters, or eleven starting with 2, shows the error and returns false.
			if (!firstChar.equals("1") || !(userPhone.length() == 11)) {
				uiHelper.showMsg("请填写真实手机号码！");
			} else
				flag = true;
		}
		return flag;
	}

	/*短信倒计时*/
	private void reSendcheckCode() {
		// The button is disabled from the start. The background thread alone counts down and posts
		// each tick, and the button changes only on the UI thread. The first tick shows 59, the
		// sixtieth shows 0 and the next one enables the button; the thread stops after posting it.
		sendCheckCodeBtn.setEnabled(false);
		new Thread() {
			public void run() {
				try {
					while (true) {
						sleep(1000);
						// Decrementing and capturing in one step means the posted Runnable shows
						// this tick's value even if count changes before it runs.
						final int left = --count;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (left >= 0) {
									sendCheckCodeBtn.setEnabled(false);
									sendCheckCodeBtn.setText("重新发送(" + left + ")");
								} else {
									sendCheckCodeBtn.setText("重新发送");
									sendCheckCodeBtn.setEnabled(true);
								}
							}
						});
						if (left < 0) {
							break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
