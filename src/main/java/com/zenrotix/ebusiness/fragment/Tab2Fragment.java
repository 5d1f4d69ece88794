/*
 * Shows the shopping cart as a pull-to-refresh list with a total-price bar. The cart is loaded by
 * request 10306 from sendRequest, every onResume and each pull refresh. Each reply rebuilds the
 * adapter and sets the total, and it hides the bottom area when the cart is empty. A long press
 * deletes one entry and the menu clears the whole cart. Both send request 10304 only after a
 * confirmation dialog, and the 10304 reply shows a message and reloads the cart. The order button
 * passes the whole list to order confirmation along with a type flag.
 */
package com.zenrotix.ebusiness.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.parent.ParentFragment;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.ConfirmOrderActivity;
import com.zenrotix.ebusiness.adapter.ShoppingCartAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class Tab2Fragment extends ParentFragment {

	@ViewInject(R.id.list)
	private XListView listView;
	
	/**
	 * Hidden whenever the loaded cart is empty.
	 */
	@ViewInject(R.id.area)
	private View areaView;
	
	@ViewInject(R.id.price)
	private TextView totalPriceTv;
	
	private int pageNo=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=init(R.layout.fragment_tab2, container);
		return view;
	}
	
	@Override
	protected void sendRequest() {
		uiHelper.doPost(NetUtils.obtainTXN10306Params(),true);
	}

	@Override
	protected void setupView(View view) {
		setupToolbar(view, "购物车", R.menu.menu_delete, false);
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
	/**
	 *  WHAT:单条点击
	 *
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Position 0 is skipped, and position-1 indexes mContentList.
			if(position>0 && mContentList!=null && !mContentList.isEmpty()){
				String pkAppUser=(String) mContentList.get(position-1).get("pkAppUser");
			}
		}
	};
	/**
	 *  WHAT:单条长按
	 *
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			if(position>0 && mContentList!=null && !mContentList.isEmpty()){
				// Declared final so the dialog callback can use it. The menu sends the same
				// request with "" and "1" to clear all.
				final String pkShopCar=(String) mContentList.get(position-1).get("pkShopCar");
				new MaterialDialog.Builder(mContext)
				.content("是否删除此条记录？")
				.positiveText("确定")
				.negativeText("取消")
				.callback(
						new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(
									MaterialDialog dialog) {
								uiHelper.doPost(NetUtils.obtainTXN10304Params(pkShopCar,"0"),true);
							}
						}).show();
			}
			// Returning true consumes the long press, so no normal click follows it.
			return true;
		}

		
	};

	
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
    	if(10306==requestId){
    		mContentList=uiHelper.obtainArrayValue(data, "list");
    		ShoppingCartAdapter adapter = new ShoppingCartAdapter(mContext,mContentList,totalPriceTv);
    		listView.setAdapter(adapter);
    		// The total from the reply is shown with a yen sign in front.
    		totalPriceTv.setText("￥"+uiHelper.obtainStringValue(data, "totalPrice"));
    		if(mContentList.isEmpty()){
    			areaView.setVisibility(View.GONE);
    		}else{
    			areaView.setVisibility(View.VISIBLE);
    		}
    	}else if(10304==requestId){
    		uiHelper.showMsg("删除成功");
    		// The cart is reloaded after a delete, so the list and total reflect the server.
    		uiHelper.doPost(NetUtils.obtainTXN10306Params(),false);
    	}
    }
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume shows changes made on other screens.
		uiHelper.doPost(NetUtils.obtainTXN10306Params(),false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    public void onRefresh() {
    	Message message = Message.obtain(refreshHandler, 0,listView);
		refreshHandler.sendMessageDelayed(message, 2000L);
		uiHelper.doPost(NetUtils.obtainTXN10306Params(),false);
    }

	/* (非 Javadoc) 
	 * @see com.common.frame.parent.ParentFragment#onMenuItemClick(android.view.MenuItem) 
	 */
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if(mContentList.isEmpty()){
			uiHelper.showMsg("购物车空空如也哦");
		}else{
			new MaterialDialog.Builder(mContext)
			.content("是否清空购物车？")
			.positiveText("确定")
			.negativeText("取消")
			.callback(
					new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(
								MaterialDialog dialog) {
							uiHelper.doPost(NetUtils.obtainTXN10304Params("","1"),true);
						}
					}).show();
		}
		return true;
	}

	@OnClick(R.id.order)
	public void doOrder(View view) {
		// The type becomes "1" if any item's tradeType is "1" and stays "0" otherwise. For
		// example, items with tradeType "0" and "1" give "1".
		String type="0";
		for(Map<String, Object> map:mContentList){
			if("1".equals(map.get("tradeType"))){
				type="1";
				break;
			}
		}
		uiHelper.accessNextPage(ConfirmOrderActivity.class, mContentList,type, false);
	}

}
