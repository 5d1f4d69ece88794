/*
 * Runs the second step of the check: it gathers optional extras (three more bank cards, xueli and
 * travel info) into Demo3ResultActivity's static fields. It moves on only when at least three of
 * the five are present. Travel info arrives separately: a tap on hanglv opens
 * Demo3TravelInfoActivity, and onEvent stores the map sent back and shows a summary.
 */
package com.common.frame.demo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;
import java.util.Map;

public class Demo3NextActivity extends ParentActivity {
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	
	/**
	 * Travel info received through onEvent. It stays null until that page returns a result, and
	 * null counts as not given.
	 */
	private Map<String, String> hanglvInfo;
	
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
		init(R.layout.activity_demo3_next);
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
		setupToolbar("验证扩展信息", true);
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
	
	@OnClick(R.id.hanglv)
	public void doHanglv(View view) {
		uiHelper.accessNextPage(Demo3TravelInfoActivity.class, false);
	}
	
	@OnClick(R.id.next)
	public void doNext(View view) {
		Demo3ResultActivity.bankCard1 = ((EditText) findViewById(R.id.bankCard1)).getText().toString();
		Demo3ResultActivity.bankCard2 = ((EditText) findViewById(R.id.bankCard2)).getText().toString();
		Demo3ResultActivity.bankCard3 = ((EditText) findViewById(R.id.bankCard3)).getText().toString();
		Demo3ResultActivity.xueli = ((EditText) findViewById(R.id.xueli)).getText().toString();
		// hanglv is overwritten on every press, so if no travel info was chosen the result page
		// sees null and skips the travel query.
		Demo3ResultActivity.hanglv = hanglvInfo;
		
		int count = 0;

		if(!TextUtils.isEmpty(Demo3ResultActivity.bankCard1)) {
			count++;
		}
		if(!TextUtils.isEmpty(Demo3ResultActivity.bankCard2)) {
			count++;
		}
		if(!TextUtils.isEmpty(Demo3ResultActivity.bankCard3)) {
			count++;
		}
		if(!TextUtils.isEmpty(Demo3ResultActivity.xueli)) {
			count++;
		}
		if(hanglvInfo != null) {
			count++;
		}
		
		// Example: bankCard1 and xueli filled with no travel info gives a count of 2, so the
		// prompt shows and nothing opens. Adding travel info makes 3 and the page proceeds.
		if(count < 3) {
			uiHelper.showMsg("请输入三项以上的扩展信息");
			return;
		}
		
		uiHelper.accessNextPage(Demo3ResultActivity.class, false);
	}

	@Override
	public void onEvent(int eventId, Object obj) {
		// eventId is ignored. obj must be a Map with the four keys, because the summary is built
		// as org->des【begin~end】 with the dates in yyyyMMdd form.
		hanglvInfo = (Map<String, String>) obj;
		((TextView)findViewById(R.id.hanglv)).setText(hanglvInfo.get("orgCityName") + "->" + hanglvInfo.get("desCityName") + "【" + hanglvInfo.get("beginDate") + "~" + hanglvInfo.get("endDate") + "】");
	}
}
