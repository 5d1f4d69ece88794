/*
 * Shows the shopping cart, its total price and a bottom bar with the order button. The user can
 * delete one row by long press or clear the cart from the toolbar menu. The cart is fetched with
 * the 10306 params on resume, on pull-to-refresh and in sendRequest, and each delete posts the
 * 10304 params after a confirm dialog. setupResponse handles both: a list response rebuilds the
 * adapter and total, and a delete response shows a message and fetches the cart again, so the list
 * is reloaded from the server after each delete.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.ShoppingCartAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class ShoppingCartActivity extends ParentActivity {

	@ViewInject(R.id.list)
	private XListView listView;

	@ViewInject(R.id.price)
	private TextView totalPriceTv;
	@ViewInject(R.id.area)
	private View areaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_shopping_cart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新购物车
		uiHelper.doPost(NetUtils.obtainTXN10306Params(),
				false);
	}

	@Override
	protected void setupView() {
		setupToolbar("购物车", R.menu.menu_delete, true);

		listView.setOnItemClickListener(itemClickListener);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());
		listView.setOnItemLongClickListener(longClickListener);

	}

	@Override
	protected void setupData() {

	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// mContentList holds the rows of the last list response; with no rows the menu shows a
		// message instead of a dialog.
		if (mContentList.isEmpty()) {
			uiHelper.showMsg("购物车空空如也哦");
			return true;
		}
		// 删除
		new MaterialDialog.Builder(mContext).content("是否清空购物车？")
				.positiveText("确定").negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// 清空
						uiHelper.doPost(
								NetUtils.obtainTXN10304Params("", "1"),
								true);
					}
				}).show();
		return true;
	}

	@Override
	public void onRefresh() {
		// The message goes to refreshHandler with the list after 2 s, alongside the reload.
		Message message = Message.obtain(refreshHandler, 0, listView);
		refreshHandler.sendMessageDelayed(message, 2000L);
		uiHelper.doPost(NetUtils.obtainTXN10306Params(), false);
	}

	@Override
	protected void sendRequest() {
		uiHelper.doPost(NetUtils.obtainTXN10306Params(),
				true);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is not a cart row, so rows map to mContentList at position - 1.
			if (position > 0 && (mContentList != null && !mContentList.isEmpty())) {
				Map map = mContentList.get(position - 1);
				String pk = (String) map.get("pkAppUser");
			}

		}
	};
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position > 0
					&& (mContentList != null && !mContentList.isEmpty())) {
				Map map = mContentList.get(position - 1);
				final String pkShopCar = (String) map.get("pkShopCar");

				// 删除
				new MaterialDialog.Builder(mContext).content("是否删除此条记录？")
						.positiveText("确定").negativeText("取消")
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								uiHelper.doPost(
										NetUtils.obtainTXN10304Params(
												pkShopCar, "0"), true);
							}
						}).show();
			}
			return true;
		}
	};

	@OnClick(R.id.order)
	public void doOrder(View v) {
		// The current rows are passed as they are to ConfirmOrderActivity.
		uiHelper.accessNextPage(ConfirmOrderActivity.class, mContentList,
				false);
	}

	@Override
	public void setupResponse(int tag, int returnTag, HashMap result) {
		if (10306 == tag) {
			mContentList = uiHelper.obtainArrayValue(result,
					"list");

			// totalPriceTv is handed to the adapter as well as being set here.
			listView.setAdapter(new ShoppingCartAdapter(mContext, mContentList,
					totalPriceTv));
			// 显示总价
			String totalPrice = uiHelper.obtainStringValue(result,
					"totalPrice");
			// The price string is shown after a ￥ sign as received, without formatting.
			totalPriceTv.setText("￥" + totalPrice);

			// 若购物车为空，则隐藏底部栏
			if (mContentList.isEmpty()) {
				areaView.setVisibility(View.GONE);
			} else {
				areaView.setVisibility(View.VISIBLE);
			}
		} else if (10304 == tag) {
			uiHelper.showMsg("删除成功");
			uiHelper.doPost(NetUtils.obtainTXN10306Params(),
					false);
		}
	}
}
