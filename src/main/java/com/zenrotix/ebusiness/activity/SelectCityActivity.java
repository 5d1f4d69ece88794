/*
 * Lets the user pick a city and stores the choice in Constants.city and in the shared preference
 * "city" before reopening MainActivity. The city is either the one found by location or a row from
 * a list fetched from the server. setupView puts a header above the list whose title shows the
 * located city, and setupData starts location and fills that title on the first fix. sendRequest
 * asks for the list and setupResponse binds it. The header click and a row click end the same way:
 * any running MainActivity is closed through the Controller and a new one is opened.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.location.BDLocation;
import com.common.frame.Constants;
import com.common.frame.location.LocListener;
import com.common.frame.location.LocationUtils;
import com.common.frame.parent.ParentActivity;
import com.framework.core.base.Controller;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.CityAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCityActivity extends ParentActivity{
	
	@ViewInject(R.id.list)
	private XListView mListView;
	View header;
	
	/**
	 * City from the last location fix. It stays null until the listener runs, and the header click
	 * is ignored while it is empty.
	 */
	private String curCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_city_list);
	}

	@Override
	protected void setupView() {
		setupToolbar("城市选择", true);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		
		header = LayoutInflater.from(mContext).inflate(R.layout.view_local_city,
				null);
		header.findViewById(R.id.item).setOnClickListener(this);
		mListView.addHeaderView(header);
	}

	@Override
	protected void setupData() {
		LocationUtils.getInstance(mContext).start();
		LocationUtils.getInstance(mContext).startPoi();
		LocationUtils.getInstance(mContext).setListener(new LocListener() {
			@Override
			public void onLocation(BDLocation location) {
				// Location is stopped on the first fix, so later fixes do not overwrite the header
				// title.
				LocationUtils.getInstance(mContext).stop();
				curCity = location.getCity();
				uiHelper.bindText(header, R.id.title, curCity);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(curCity))
			return;
		// 更新城市信息
		uiHelper.putStringToSharePreference("city", curCity);
		Constants.city = curCity;
		logger.e("city -------->" + curCity);
		Controller.getInstance().finishActivity(MainActivity.class);
		uiHelper.accessNextPage(MainActivity.class, true);
	}

	@Override
	protected void sendRequest() {
		uiHelper.doPost(NetUtils.obtainTXN10201Params("org", ""),
				102010, true);
	}

	@Override
	public void setupResponse(int type, int status, HashMap data) {
		// Every response is taken as the city list, because the one request sent here is the list
		// request with tag 102010.
		mContentList = (ArrayList) data.get("list");
		mListView.setAdapter(new CityAdapter(mContext, mContentList));
	}

	@Override
	protected void onDestroy() {
		// Leaving before a fix arrives: location stops, and the listener lets this screen go.
		LocationUtils.getInstance(mContext).stop();
		LocationUtils.getInstance(mContext).setListener(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 如果点击id>1,说明点击的不是自动定位选项
		// 点击列表项
		if (position > 1 && (mContentList != null && !mContentList.isEmpty())) {
			// Rows start at position 2, so position 2 reads the first city, at index 0.
			String text = (String) mContentList.get(position - 2)
					.get("name");// 点击项

			Constants.city = text;
			uiHelper.putStringToSharePreference("city", text);

			logger.e("city -------->" + text);

			Controller.getInstance().finishActivity(MainActivity.class);
			uiHelper.accessNextPage(MainActivity.class, true);
		}
	}
	
	
}
