/*
 * Shows a filterable, paged product list whose query mode setupData picks from the launch
 * parameters: a keyword search, an invite-code list when the wparam is "1", or an industry code
 * otherwise. sendRequest loads the industry options and the first page. setupResponse routes each
 * reply by its method number, replacing the list for 10202 and appending for 102020. Three header
 * buttons open lazily built popups, and each pick is stored as that header TextView's tag. Every
 * later query reads those tags together with keyWord, industry1 and inviteCode; refresh and every
 * filter pick go back to page 1, while load more advances pageNo.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.GoodsAdapter;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.widget.PWBusinessArea;
import com.zenrotix.ebusiness.widget.PWChannel;
import com.zenrotix.ebusiness.widget.PWSort;
import com.zenrotix.ebusiness.widget.PWSortEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品列表页
 */
public class GoodsListActivity extends ParentActivity {

  	@ViewInject(R.id.tv_category1)
	private TextView mTvCategory1;
	@ViewInject(R.id.tv_category2)
	private TextView mTvCategory2;
	@ViewInject(R.id.tv_category3)
	private TextView mTvCategory3;
	@ViewInject(R.id.im_category1)
	private ImageView mImCategory1;
	@ViewInject(R.id.im_category2)
	private ImageView mImCategory2;
	@ViewInject(R.id.im_category3)
	private ImageView mImCategory3;
	@ViewInject(R.id.lin_category1)
	private LinearLayout mLinCategory1;
	@ViewInject(R.id.lin_category2)
	private LinearLayout mLinCategory2;
	@ViewInject(R.id.lin_category3)
	private LinearLayout mLinCategory3;
    @ViewInject(R.id.list)
    private XListView mListView;
    
    /**
     * Rebuilt on every 10202 reply and reused by the 102020 branch, which only notifies it after
     * appending.
     */
    private GoodsAdapter adapter;
    
    private PWChannel mPwChannel;
    private PWSort mPwSort;
    private PWSortEx mPwSortex;
    private PWBusinessArea mPwBusiness;
    /**
     * Industry options from the 102010 reply; the first header only opens its popup while this is
     * non-empty.
     */
    private ArrayList<Map<String, Object>> mIndustryList =  new ArrayList<>();
    private ArrayList<Map<String, Object>> mOrgList =  new ArrayList<>();
    
    /**
     * Query filters set by setupData for the current mode; each stays empty unless its mode sets
     * it, and industry1 also changes when an industry is picked.
     */
    private String industry1 = "";
    private String keyWord = "";
    private String inviteCode = "";
    /**
     * Last page requested; load more increments it before sending, so the first load more after a
     * refresh asks for page 2.
     */
    private int pageNo = 1;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_goods_list);
    }
    
	@Override
	protected void setupView() {
        setupToolbar(getParam(), true);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mLinCategory1.setOnClickListener(this);
        mLinCategory2.setOnClickListener(this);
        mLinCategory3.setOnClickListener(this);
	}

	@Override
    public void onRefresh() {
        pageNo = 1;
        // Sends the list view to refreshHandler after 2000 ms, on a timer separate from the
        // request's reply.
        Message message = Message.obtain(refreshHandler, 0, mListView);
        refreshHandler.sendMessageDelayed(message, 2000);

        // Always asks for page "1" with size "20" while reading the current filter tags, so a
        // refresh keeps the chosen filters.
        uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, mTvCategory1.getTag().toString(), mTvCategory2.getTag().toString(), mTvCategory3.getTag().toString(), "0", "20", "1", inviteCode), false);
    }

	@Override
    public void onLoadMore() {
    	pageNo++;
        Message message = Message.obtain(refreshHandler, 0, mListView);
        refreshHandler.sendMessageDelayed(message, 2000);
        // The explicit 102020 sends this reply to the appending branch of setupResponse instead of
        // the one that replaces the list.
        uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, mTvCategory1.getTag().toString(), mTvCategory2.getTag().toString(), mTvCategory3.getTag().toString(), "0", "20", ""+pageNo, inviteCode), 102020, false);
    }
	
	@Override
	protected void setupData() {
		// The wparam picks the mode: empty means the param is a search keyword, "1" means the
		// dwparam holds an invite code (as InviteCodeActivity launches it), and any other value is
		// itself the industry code.
		String code = getWparam();
		if (TextUtils.isEmpty(code)){
			keyWord = getParam();
		}else if ("1".equals(code)){
			inviteCode = getDwparam();
		}else {
			industry1 = code;
			
		    // In industry mode the param, when present, labels the first header.
		    String key = getParam();
	        if (key != null && !TextUtils.isEmpty(key)){
	        	mTvCategory1.setText(key);
	        }
		}

		// Default tags for the three headers, so getTag().toString() works in every mode.
		mTvCategory1.setTag("");
		mTvCategory2.setTag("");
		mTvCategory3.setTag("0");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_category1:
			// The industry popup needs its options, so taps before the 102010 reply arrives do
			// nothing.
			if (!mIndustryList.isEmpty()){
				if (mPwChannel == null){
					// Built and given the industry list only on the first tap; later taps reuse
					// the same popup.
					mPwChannel = new PWChannel(mContext);
					mPwChannel.init(mIndustryList, getParam(), "");
					mPwChannel.setmSelectItemInterface(new PWChannel.OnSelectItemInterface() {
						@Override
						public void onSelectItem(int leftPosition, int rightPosition, String id, String name) {
							mTvCategory1.setText(name);
							mTvCategory1.setTag(id);
							// industry1 comes from the "value" of the left-column entry at
							// leftPosition, separate from the picked id kept in the tag.
							industry1 = (String) mIndustryList.get(leftPosition).get("value");
							pageNo = 1;
							uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, mTvCategory1.getTag().toString(), mTvCategory2.getTag().toString(), mTvCategory3.getTag().toString(), "0", "20", "1", inviteCode), true);
						}
						
						@Override
						public void onNoSelectItem() {
							// Restores the down arrow when the popup reports no pick.
							mImCategory1.setImageResource(R.drawable.ic_drop_down);
						}
					});
				}
				// Showing the popup flips the arrow up; tapping while it shows only flips the
				// arrow back.
				if (!mPwChannel.isShowing()){
					mImCategory1.setImageResource(R.drawable.ic_pull_up);
					mPwChannel.showAsDropDown(v);
				}else {
			         mImCategory1.setImageResource(R.drawable.ic_drop_down);
				}
			}
			break;
			
		case R.id.lin_category2:
			// Same lazy build and toggle as the first header, but it needs no server data, so it
			// works at any time.
			if (mPwSortex == null){
				mPwSortex = new PWSortEx(mContext);
				mPwSortex.init();
				mPwSortex.setmSelectItemInterface(new PWChannel.OnSelectItemInterface() {
					@Override
					public void onSelectItem(int leftPosition, int rightPosition, String id, String name) {
						mTvCategory2.setText(name);
						// The picked id becomes the second filter tag, and the list reloads from
						// page 1 with the other filters kept.
						mTvCategory2.setTag(id);
						pageNo = 1;
						uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, mTvCategory1.getTag().toString(), mTvCategory2.getTag().toString(), mTvCategory3.getTag().toString(), "0", "20", "1", inviteCode), true);
					}
					
					@Override
					public void onNoSelectItem() {
						mImCategory2.setImageResource(R.drawable.ic_drop_down);
					}
				});
			}
			if (!mPwSortex.isShowing()){
				mImCategory2.setImageResource(R.drawable.ic_pull_up);
				mPwSortex.showAsDropDown(v);
			}else {
				mImCategory2.setImageResource(R.drawable.ic_drop_down);
			}
			break;
			
		case R.id.lin_category3:
			// Third header follows the same pattern; its tag starts as "0" from setupData.
			if (mPwSort == null){
				mPwSort = new PWSort(mContext);
				mPwSort.init();
				mPwSort.setmSelectItemInterface(new PWChannel.OnSelectItemInterface() {
					@Override
					public void onSelectItem(int leftPosition, int rightPosition, String id, String name) {
						mTvCategory3.setText(name);
						mTvCategory3.setTag(id);
						pageNo = 1;
						uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, mTvCategory1.getTag().toString(), mTvCategory2.getTag().toString(), mTvCategory3.getTag().toString(), "0", "20", "1", inviteCode), true);
					}
					
					@Override
					public void onNoSelectItem() {
						mImCategory3.setImageResource(R.drawable.ic_drop_down);
					}
				});
			}
			if (!mPwSort.isShowing()){
				mImCategory3.setImageResource(R.drawable.ic_pull_up);
				mPwSort.showAsDropDown(v);
			}else {
				mImCategory3.setImageResource(R.drawable.ic_drop_down);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void sendRequest() {
		// Requested under the explicit number 102010, so setupResponse stores the options and
		// opens the first header's popup.
		uiHelper.doPost(NetUtils.obtainTXN10201Params("industry", ""), 102010, true);
		// The first page passes the same defaults that setupData puts in the tags: "", "" and "0".
		uiHelper.doPost(NetUtils.obtainTXN10202Params("", "", "", "", keyWord, industry1, "", "", "0", "0", "20", "1", inviteCode), true);		
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setupResponse(int method, int sign, HashMap data) {
		if (10201 == method) {
			mOrgList  = uiHelper.obtainArrayValue(data, "list");
		}
		
		if (102010 == method) {
			mIndustryList  = uiHelper.obtainArrayValue(data, "list");
			// Opens the industry popup automatically once options arrive, through the same path as
			// a tap.
			mLinCategory1.performClick();
		}
		
		if (10202 == method) {
			// A first-page reply replaces both the list and the adapter.
			mContentList  = uiHelper.obtainArrayValue(data, "list");
			adapter = new GoodsAdapter(mContext, mContentList);
			if (!TextUtils.isEmpty(inviteCode)){
				adapter.setTradeType("1");
			}
			mListView.setAdapter(adapter);
			
			// Load more stays on only after a full page of 20: a reply of 20 items enables it, and
			// one of 13 turns it off.
			if (mContentList.size() >= 20){
				mListView.setPullLoadEnable(true);
			}else {
				mListView.setPullLoadEnable(false);
			}
		}

		// 加载更多的结果
		if (102020 == method) {
			 // Appends to the list created by an earlier 10202 reply; the same 20-item rule
			 // decides whether more pages may follow.
			 ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("list");
			 mContentList.addAll(list);
			 adapter.notifyDataSetChanged();
			 if (list.size() >= 20){
				 mListView.setPullLoadEnable(true);
			 }else {
				 mListView.setPullLoadEnable(false);
			 }
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mContentList == null || mContentList.isEmpty()){
			return;
		}
		
		// Positions count the list's header row, so position 1 maps to item 0.
		String productId = (String) mContentList.get(position-1).get("productId");
		String pkProductDet = (String) mContentList.get(position-1).get("pkProductDet");
		String fkProductStore = (String) mContentList.get(position-1).get("fkProductStore");
		
		Map<String, Object> data = new HashMap<>();
		data.put("productId", productId);
		data.put("pkProductDet", pkProductDet);
		data.put("fkProductStore", fkProductStore);
		// The invite code goes with the product keys and is empty outside invite mode.
		data.put("inviteCode", inviteCode);
		uiHelper.accessNextPage(GoodsInfoActivity.class, data, false);
	}

}
