/*
 * Serves as the entry screen for the demos. Three buttons open StickyActivity, TdCodeScanActivity
 * and an image preview. The toolbar carries a menu whose item clicks only show a message.
 */
package com.common.frame.demo;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.common.frame.activity.TdCodeScanActivity;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DemoActivity extends ParentActivity {
	/**
	 * Base address prefixed to each image path in doDemo3.
	 */
	public static String imageHost = "http://203.0.113.229";

	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	
	Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Returning false reports the menu click as not handled.
			uiHelper.showMsg("menu click");
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_demo);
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
		// Unlike the Demo3 pages, this toolbar is given a menu, and the listener attached next
		// handles its item clicks.
		setupToolbar("示例商城", R.menu.menu, false);
		toolbar.setOnMenuItemClickListener(menuListener);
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
	
	@OnClick(R.id.demo1)
	public void doDemo1(View view) {
		uiHelper.accessNextPage(StickyActivity.class, false);
	}
	
	@OnClick(R.id.demo2)
	public void doDemo2(View view) {
		uiHelper.accessNextPage(TdCodeScanActivity.class, false);
	}
	
	@OnClick(R.id.demo3)
	public void doDemo3(View view) {
		// Builds three full image URLs from imageHost and hands the list to uiHelper.previewImage.
		ArrayList<String> imageList = new ArrayList<String>();
		imageList.add(imageHost + "/sm/images/picture/topicPic/20150417222723110_o3.jpg");
		imageList.add(imageHost + "/sm/images/picture/topicPic/20150417222723110_1.jpg");
		imageList.add(imageHost + "/sm/images/picture/topicPic/20150417222723110_o2.jpg");
		uiHelper.previewImage(imageList, 1);
	}
}
