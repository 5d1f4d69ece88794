/*
 * Splash screen that waits 1.5 s and then opens MainActivity if the user is logged in, otherwise
 * ForceLoginActivity.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.common.frame.parent.ParentActivity;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.utils.Utils;

public class WelcomeActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_welcome);
		// The delay goes through handler with what 0, the same code onDestroy removes if the
		// screen closes first.
		handler.sendEmptyMessageDelayed(0, 1500);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 根据登录状态跳转
			if (Utils.isLogin()) {
				uiHelper.accessNextPage(MainActivity.class, true);
			} else {
				uiHelper.accessNextPage(ForceLoginActivity.class, true);
			}
		}

	};

	/**
	 * onPause and onResume only call through to the parent class.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Left before the 1.5 s: the next screen is not opened.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
