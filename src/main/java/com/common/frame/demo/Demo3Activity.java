/*
 * Runs the first step of a three-page identity check. On next it copies six text fields into
 * static fields of Demo3ResultActivity, requires four of them, then opens Demo3NextActivity. The
 * pages pass data only through those static fields, so whatever this page last stored is what the
 * result page later sends.
 */
package com.common.frame.demo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;

public class Demo3Activity extends ParentActivity {
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	
	Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			uiHelper.showMsg("menu click");
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_demo3);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setupView() {
		closeSwipeBack();
		setupToolbar("验证基本信息", false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void setupData() {
		super.setupData();
	}

	@Override
	protected void sendRequest() {
		super.sendRequest();
	}

	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		super.setupResponse(requestId, dataType, data);
	}
	
	@OnClick(R.id.next)
	public void doNext(View view) {
		// The values are stored before any check runs, so a press that fails validation still
		// overwrites the previous entries held by Demo3ResultActivity.
		Demo3ResultActivity.mobile = ((EditText) findViewById(R.id.mobile)).getText().toString();
		Demo3ResultActivity.pass1 = ((EditText) findViewById(R.id.pass1)).getText().toString();
		Demo3ResultActivity.pass2 = ((EditText) findViewById(R.id.pass2)).getText().toString();
		Demo3ResultActivity.name = ((EditText) findViewById(R.id.name)).getText().toString();
		Demo3ResultActivity.idCard = ((EditText) findViewById(R.id.idCard)).getText().toString();
		Demo3ResultActivity.bankCard = ((EditText) findViewById(R.id.bankCard)).getText().toString();
		
		// Checks run in the order mobile, name, idCard, bankCard, and the first empty one shows
		// its prompt and stops. For example, with mobile and name both empty only the mobile
		// prompt appears. pass1 and pass2 are copied but not checked here.
		if(TextUtils.isEmpty(Demo3ResultActivity.mobile)) {
			uiHelper.showMsg("请输入手机号");
			return;
		}
		
		if(TextUtils.isEmpty(Demo3ResultActivity.name)) {
			uiHelper.showMsg("请输入姓名");
			return;
		}
		
		if(TextUtils.isEmpty(Demo3ResultActivity.idCard)) {
			uiHelper.showMsg("请输入身份证号");
			return;
		}
		
		if(TextUtils.isEmpty(Demo3ResultActivity.bankCard)) {
			uiHelper.showMsg("请输入绑定银行卡号");
			return;
		}
		
		// Reached only when all four required fields are non-empty.
		uiHelper.accessNextPage(Demo3NextActivity.class, false);
	}
}
