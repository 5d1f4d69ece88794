/*
 * Settings screen with a titled toolbar and one action, bound through @OnClick on the modify view,
 * that opens ModifyPasswordActivity; it sends no request and its response handler does nothing.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;

/**
 * 設置
 *
 */
public class SettingActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_setting);
	}

	@Override
	protected void setupView() {
		setupToolbar("设置", true);
	}

	@Override
	protected void setupData() {
		
	}

	@OnClick(R.id.modify)
	public void doModifyPassword(View v){
		uiHelper.accessNextPage(ModifyPasswordActivity.class, false);
	}
	
	
	@Override
	public void setupResponse(int tag, int returnTag, HashMap result) {
	}

}
