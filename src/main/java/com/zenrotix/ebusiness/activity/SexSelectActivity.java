/*
 * Screen for changing the user's sex between two options. setupData reads the current value from
 * the page parameter and marks the matching item with a check icon. Tapping the other item posts
 * the change, and setupResponse then confirms, notifies MyInfoActivity through the EventBus and
 * closes the screen.
 */
package com.zenrotix.ebusiness.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class SexSelectActivity extends ParentActivity {
	@ViewInject(R.id.item1)
	private TextView item1Tv;
	@ViewInject(R.id.item2)
	private TextView item2Tv;

	/**
	 * Current value: "1" for item1 and "2" for item2. Any other value, null included, leaves both
	 * items unmarked.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_sex_select);
	}

	@Override
	protected void setupView() {
		setupToolbar("修改性别", true);
	}

	@Override
	protected void setupData() {
		sex = getParam();
		if ("1".equals(sex)) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.ic_dg);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			item1Tv.setCompoundDrawables(null, null, drawable, null);
			item2Tv.setCompoundDrawables(null, null, null, null);
		} else if ("2".equals(sex)) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.ic_dg);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			item1Tv.setCompoundDrawables(null, null, null, null);
			item2Tv.setCompoundDrawables(null, null, drawable, null);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@OnClick(R.id.item1)
	public void doItem1(View v) {
		// Tapping the item already selected sends nothing; the new value goes as the third
		// argument of the params.
		if (!"1".equals(sex)) {
			uiHelper.doPost(
					NetUtils.obtainTXN10504Params("", "", "1", ""),
					true);
		}
	}

	@OnClick(R.id.item2)
	public void doItem2(View v) {
		if (!"2".equals(sex)) {
			uiHelper.doPost(
					NetUtils.obtainTXN10504Params("", "", "2", ""),
					true);
		}
	}

	@Override
	public void setupResponse(int tag, int returnTag, HashMap result) {
		uiHelper.showMsg("修改成功");
		EventBus.createtInstance().sendEvent(MyInfoActivity.class, 0, null);
		finish();
	}
}
