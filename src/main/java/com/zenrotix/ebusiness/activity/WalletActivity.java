/*
 * Shows the wallet balance in a list header with a recharge button, with the trade records below
 * it in pages. The balance (tag 10513) and the first page (tag 10514) are requested on resume, on
 * pull-to-refresh and in sendRequest, and onLoadMore asks for the next page under tag 105140.
 * setupResponse treats a 10514 response as a fresh list and a 105140 response as rows to append.
 * In both cases the row count decides whether more pages can be pulled.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.WalletTradeAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WalletActivity extends ParentActivity {

	@ViewInject(R.id.list)
	private XListView mListView;

	/**
	 * Number of the last page requested. It is reset to 1 whenever the first page is reloaded and
	 * raised before each load-more request.
	 */
	private int pageNo = 1;

	View header;
	WalletTradeAdapter walletTradeAdapter;
	/**
	 * Rows shown by walletTradeAdapter. The adapter is rebuilt on each first-page response, and
	 * later pages are appended to this list.
	 */
	ArrayList<Map<String, Object>> mContentList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_wallet);
	}

	@Override
	protected void setupView() {
		setupToolbar("钱包", true);

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		header = LayoutInflater.from(mContext).inflate(
				R.layout.view_header_wallet, null);
		// Only the recharge button uses this activity as its click listener, so onClick needs no
		// check of the view.
		header.findViewById(R.id.recharge).setOnClickListener(this);
		mListView.addHeaderView(header);
		walletTradeAdapter = new WalletTradeAdapter(mContext, mContentList);
		mListView.setAdapter(walletTradeAdapter);
	}

	@Override
	public void onRefresh() {
		// Paging goes back to page 1 and the balance and first page are reloaded. The delayed
		// message ends the refresh indicator after 2 s.
		pageNo = 1;
		Message msg = Message.obtain(refreshHandler, 0, mListView);
		refreshHandler.sendMessageDelayed(msg, 2000);
		uiHelper.doPost(NetUtils.obtainTXN10513Params(),
				10513, false);
		uiHelper.doPost(NetUtils.obtainTXN10514Params("1"),
				10514, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新余额等信息. The list goes back to page 1, so paging does too.
		pageNo = 1;
		uiHelper.doPost(NetUtils.obtainTXN10513Params(),
				10513, false);
		uiHelper.doPost(NetUtils.obtainTXN10514Params("1"),
				10514, false);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, so after page 1 the next call asks for page 2.
		pageNo++;
		Message msg = Message.obtain(refreshHandler, 0, mListView);
		refreshHandler.sendMessageDelayed(msg, 2000);
		// 加载下一页交易记录
		uiHelper.doPost(
				NetUtils.obtainTXN10514Params(pageNo + ""), 105140, false);
	}

	@Override
	protected void setupData() {
	}

	@Override
	public void onClick(View v) {
		uiHelper.accessNextPage(RechargeActivity.class, false);
	}

	@Override
	protected void sendRequest() {
		uiHelper.doPost(NetUtils.obtainTXN10513Params(),
				10513, true);
		uiHelper.doPost(NetUtils.obtainTXN10514Params("1"),
				10514, true);
	}

	@Override
	public void setupResponse(int tag, int returnTag, HashMap result) {
		if (10513 == tag) {
			String amount = uiHelper.obtainStringValue(result, "amount");
			uiHelper.bindText(header, R.id.amount, amount);
		}
		if (10514 == tag) {
			mContentList = uiHelper.obtainArrayValue(result, "list");
			walletTradeAdapter = new WalletTradeAdapter(mContext, mContentList);
			mListView.setAdapter(walletTradeAdapter);

			// A page of 20 or more rows lets the user pull for more: 20 rows enable it, while 7
			// rows mark the last page.
			if (mContentList.size() >= 20) {
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
		if (105140 == tag) {
			ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) result
					.get("list");

			// Appending to mContentList updates the rows walletTradeAdapter was built on, so
			// notifying it is enough and no new adapter is made.
			mContentList.addAll(list);

			walletTradeAdapter.notifyDataSetChanged();

			if (list.size() >= 20) {
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
