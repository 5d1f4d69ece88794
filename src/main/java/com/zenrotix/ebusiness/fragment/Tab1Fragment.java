/*
 * Builds the home tab: a goods list under a header that holds an auto-rotating ad banner, four
 * fixed entry buttons and a paged grid of categories. sendRequest posts three requests, and each
 * reply reaches setupResponse keyed by request id: 10101 fills the banner, 10202 replaces the
 * goods list, 10200 builds the category pages, and 102020 appends the page that onLoadMore asked
 * for. The banner rotates through a BannerScrollRunable that reposts itself on viewHandler.
 * onResume and onPause remove that task, and onResume posts it again, so rotation runs only while
 * the fragment is visible. Clicks on the fixed buttons, category cells, ads and goods rows each
 * open a different activity, and some of them first check the login state.
 */
package com.zenrotix.ebusiness.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.Constants;

import com.common.frame.activity.WebActivity;
import com.common.frame.parent.ParentFragment;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.AboutActivity;
import com.zenrotix.ebusiness.activity.GoodsInfoActivity;
import com.zenrotix.ebusiness.activity.GoodsListActivity;
import com.zenrotix.ebusiness.activity.InviteCodeActivity;
import com.zenrotix.ebusiness.activity.JoinFreeActivity;
import com.zenrotix.ebusiness.activity.LoginActivity;
import com.zenrotix.ebusiness.activity.NewGoodsListActivity;
import com.zenrotix.ebusiness.activity.PeiFangActivity;
import com.zenrotix.ebusiness.activity.SearchActivity;
import com.zenrotix.ebusiness.activity.SelectCityActivity;
import com.zenrotix.ebusiness.activity.SettingActivity;
import com.zenrotix.ebusiness.adapter.GoodsAdapter;
import com.zenrotix.ebusiness.adapter.ListPagerAdapter;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tab1Fragment extends ParentFragment implements ViewPager.OnPageChangeListener {
	
	@ViewInject(R.id.list)
	private XListView listView;
	
	/**
	 * Load-more page counter: onRefresh resets it to 1, and onLoadMore increments it before
	 * sending it as the page parameter.
	 */
	private int pageNo=1;
	private ViewPager adViewPager;
	private ViewGroup adRadioContainer;
	/**
	 * Indicator dots, one per banner page, filled in the 10101 branch only when there is more than
	 * one page; with exactly one page the array stays all null.
	 */
	private ImageView[] adImageViews;
	private GoodsAdapter adapter;
	private View header;
	/**
	 * Receives one inflated page for every eight categories from the 10200 reply.
	 */
	private ViewGroup categoryArea;
	
	/**
	 * Attached to the city label in setupView and opens city selection.
	 */
	View.OnClickListener cityChangeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			uiHelper.accessNextPage(SelectCityActivity.class, false);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=init(R.layout.fragment_tab1, container);
		return view;
	}
	
	/** 
	 * 配置初始值
	 */
	@Override
	protected void setupData() {
		
	}
	
	@Override
	protected void sendRequest() {
		// The 10202 request here has the same parameters as the one in onRefresh, so both replies
		// go through the branch that replaces the list.
		uiHelper.doPost(NetUtils.obtainTXN10101Params(""),true);
		uiHelper.doPost(NetUtils.obtainTXN10202Params("","","","","","","","","0","1","20","1",""),true);
		uiHelper.doPost(NetUtils.obtainTXN10200Params(),true);
	}

	

	/** 
	 * 配置组件
	 * */
	@Override
	protected void setupView(View view) {
		setupStatusBar(view);
		((TextView) view.findViewById(R.id.city)).setText(Constants.city);
		view.findViewById(R.id.city).setOnClickListener(cityChangeListener);
		// Row clicks reach onItemClick, and pull gestures reach onRefresh and onLoadMore on this
		// fragment.
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a goods reply holds at least 20 items.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// Inflated with no parent and then added as a list header, so the banner and categories
		// scroll with the goods.
		header=LayoutInflater.from(mContext).inflate(R.layout.view_header_tab1, null);
		header.findViewById(R.id.tuangourukou).setOnClickListener(this);
		header.findViewById(R.id.xinpintuijian).setOnClickListener(this);
		header.findViewById(R.id.peifangdaquan).setOnClickListener(this);
		header.findViewById(R.id.mianfeijiameng).setOnClickListener(this);
		adViewPager=(ViewPager) header.findViewById(R.id.pager);
		// While a finger is on the banner, the list is asked not to intercept touches, so
		// horizontal swipes reach the pager; ACTION_UP gives interception back. Returning false
		// lets the pager still handle the event.
		adViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					listView.requestDisallowInterceptTouchEvent(false);
				}else{
					listView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		adRadioContainer=(ViewGroup) header.findViewById(R.id.radioContainer);
		categoryArea=(ViewGroup) header.findViewById(R.id.categoryArea);
		listView.addHeaderView(header);
		// An empty adapter lets the header show before any goods data arrives.
		ArrayList<Map<String, Object>> emptyList=new ArrayList<Map<String,Object>>();
		listView.setAdapter(new GoodsAdapter(mContext,emptyList));
	}
	
	
	
	
	/**
	 * Each known menu id opens its activity; the item is reported as handled in every case.
	 */
	public boolean onMenuItemClick(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.action_search:
			uiHelper.accessNextPage(SearchActivity.class, false);
			break;
		case R.id.action_setting:
			uiHelper.accessNextPage(SettingActivity.class, false);
			break;
		case R.id.action_about:
			uiHelper.accessNextPage(AboutActivity.class, false);
			break;
		case R.id.action_join:
			uiHelper.accessNextPage(JoinFreeActivity.class, false);
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tuangourukou:
			// The group-buy entry requires login and otherwise leads to the login page.
			if (Utils.isLogin()){
				uiHelper.accessNextPage(GoodsListActivity.class,"大客户区", "1", "123", false);
			}else{
				uiHelper.accessNextPage(LoginActivity.class, false);
			}
			break;
		case R.id.xinpintuijian: // 新品推荐
			uiHelper.accessNextPage(NewGoodsListActivity.class, false);
			break;
		case R.id.peifangdaquan:// 配方大全
			uiHelper.accessNextPage(PeiFangActivity.class, false);
			break;
		case R.id.mianfeijiameng: // 免费加盟
			uiHelper.accessNextPage(JoinFreeActivity.class, false);
			break;
		default:
			// Any other clicked view is a category cell, tagged with its map in the 10200 branch.
			// The value "industry0" leads to the invite-code page (login required); every other
			// value opens the goods list with the cell's name and value.
			Map<String, Object> cls = (Map<String, Object>) v.getTag();
			String name=(String) cls.get("name");
			String value=(String) cls.get("value");
			if("industry0".equals(value)){
				if (Utils.isLogin()){
					uiHelper.accessNextPage(InviteCodeActivity.class, false);
				}else{
					uiHelper.accessNextPage(LoginActivity.class, false);
				}
				return;
			}
			uiHelper.accessNextPage(GoodsListActivity.class,name, value, false);
			break;
		}
	}
	
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
    	// Banner reply: one ad view per entry, each tagged with its map so adlistener can read its
    	// title and url.
    	if(10101==requestId){
    		adverList=uiHelper.obtainArrayValue(data,"list");
    		ArrayList<View> viewList = new ArrayList<View>();
    		for(int i=0;i<adverList.size();i++){
    			View imgLayout=LayoutInflater.from(mContext).inflate(R.layout.view_ad, null);
    			ImageView iv=(ImageView) imgLayout.findViewById(R.id.pic);
    			uiHelper.displayImage(iv, uiHelper.obtainStringValue(adverList.get(i),"logo"));
    			imgLayout.setTag(adverList.get(i));
    			imgLayout.setOnClickListener(adlistener);
    			viewList.add(imgLayout);
    		}
    		adImageViews = new ImageView[viewList.size()];
    		// Dots are drawn only when the count is not 1, with the first one selected. For 0 ads
    		// the loop adds nothing, so both branches leave the container empty.
    		if(viewList.size()!=1){
    			adRadioContainer.removeAllViews();
        		for (int i = 0; i < viewList.size(); i++) {
        			View v=LayoutInflater.from(mContext).inflate(R.layout.view_radio, null);
        			ImageView imageView=(ImageView) v.findViewById(R.id.radio);
        			adImageViews[i] = imageView;
        			if (i == 0) {
        				adImageViews[i].setBackgroundResource(R.drawable.bg_radio_s);
        			} else {
        				adImageViews[i].setBackgroundResource(R.drawable.bg_radio_n);
        			}
        			adRadioContainer.addView(v);
        		}
    		}else{
    			adRadioContainer.removeAllViews();
    		}
    		adViewPager.setAdapter(new ListPagerAdapter(viewList));
    		// The runnable is created once and reused, so removeCallbacks in onResume and onPause
    		// always targets the same instance.
    		if(scrollRunable==null){
    			scrollRunable = new BannerScrollRunable();
    		}
    		// After onPause the rotation waits for onResume, which posts it.
    		if(isResumed()){
    			viewHandler.postDelayed(scrollRunable, BANNER_INTERVAL);
    		}
    		
    	}
    	// A full first page enables load-more. For example, 20 items turns it on and 13 turns it
    	// off.
    	if(10202==requestId){
    		mContentList=uiHelper.obtainArrayValue(data,"list");
    		adapter=new GoodsAdapter(mContext,mContentList);
    		listView.setAdapter(adapter);
    		if(mContentList.size()>=20){
    			listView.setPullLoadEnable(true);
    		}else{
    			listView.setPullLoadEnable(false);
    		}
    	}
    	// Load-more reply: the rows are appended to mContentList and the adapter built from it is
    	// notified. A page shorter than 20 ends further loading.
    	if(102020==requestId){
    		ArrayList<Map<String, Object>> list=(ArrayList<Map<String, Object>>) data.get("list");
    		mContentList.addAll(list);
    		adapter.notifyDataSetChanged();
    		if(list.size()>=20){
    			listView.setPullLoadEnable(true);
    		}else{
    			listView.setPullLoadEnable(false);
    		}
    	}
    	// The category list is consumed from the front. Every eighth item, starting with the
    	// first, inflates a page and queues its eight cells, and each item fills and dequeues the
    	// first queued cell. For example, 19 categories create pages at i = 1, 9 and 17, giving 3
    	// pages, and the last page uses 3 cells.
    	if(10200==requestId){
    		ArrayList<Map<String, Object>> list=uiHelper.obtainArrayValue(data,"list");
    		ArrayList<View> pagerViewList = new ArrayList<View>();
    		ArrayList<View> clsViewList = new ArrayList<View>();
    		int i=0;
    		while (!list.isEmpty()) {
    			i++;
    			Map<String, Object> cls = list.get(0);
    	    	String name=(String) cls.get("name");
    	    	String picUrl=(String) cls.get("picUrl");
    	    	String s = (String) cls.get("value");
    			list.remove(0);
    			// 每页 8 个分类，满一页时新建一页
    			if (i % 8 == 1) {
    				View v = LayoutInflater.from(mContext).inflate(R.layout.view_header_tab1_class, null);
    				pagerViewList.add(v);
    				clsViewList.add(v.findViewById(R.id.class1));
    				clsViewList.add(v.findViewById(R.id.class2));
    				clsViewList.add(v.findViewById(R.id.class3));
    				clsViewList.add(v.findViewById(R.id.class4));
    				clsViewList.add(v.findViewById(R.id.class5));
    				clsViewList.add(v.findViewById(R.id.class6));
    				clsViewList.add(v.findViewById(R.id.class7));
    				clsViewList.add(v.findViewById(R.id.class8));
    			}
    			ViewGroup clsView=(ViewGroup) clsViewList.get(0);
    			ImageView iv=(ImageView) clsView.getChildAt(0);
    			uiHelper.displayImageToCircle(iv,picUrl);
    			TextView tv=(TextView) clsView.getChildAt(1);
    			tv.setText(name);
    			clsView.setOnClickListener(this);
    			clsView.setTag(cls);
    			// Cells that no item reaches keep the visibility set in their layout.
    			clsView.setVisibility(View.VISIBLE);
    			clsViewList.remove(0);
    		}
    		for(View view:pagerViewList){
    			categoryArea.addView(view);
    		}
    	}
    }

	//  定时轮播图片，需要在onResume时注册此任务，onPause时取消定时器。否则将会重复添加任务
	Handler viewHandler = new Handler();
	BannerScrollRunable scrollRunable;
	/**
	 * The delay is in milliseconds, so 5000 is 5 seconds between banner steps.
	 */
	private int BANNER_INTERVAL=5000;
	@Override
	public void onResume() {
		super.onResume();
		// Removing before posting keeps a resume from stacking a second rotation chain.
		viewHandler.removeCallbacks(scrollRunable);
		if (scrollRunable != null){
			viewHandler.postDelayed(scrollRunable, BANNER_INTERVAL);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		viewHandler.removeCallbacks(scrollRunable);
	}
	
	/**
	 * Advances the banner one page without animation and wraps around. For example, with 3 ads and
	 * current page 2, (2+1)%3 = 0. With 0 or 1 ads it returns without reposting, so the chain
	 * stops.
	 */
	class BannerScrollRunable implements Runnable{
		@Override
		public void run() {
			if (adverList == null || adverList.size() <=1 ){
				return;
			}
			int size = adverList.size();
			int currentId = adViewPager.getCurrentItem();
			int pageid = currentId+1;

			adViewPager.setCurrentItem(pageid%size,false);
			viewHandler.postDelayed(scrollRunable, BANNER_INTERVAL);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions 0 and 1 are the list's refresh header and the banner/category header.
		if (position > 1 && mContentList != null && !mContentList.isEmpty()) {
			// Subtracting 2 maps list positions to data rows, so position 2 is mContentList row 0.
			String productId = (String) mContentList.get(position - 2).get("productId");
			String pkProductDet = (String) mContentList.get(position - 2).get("pkProductDet");
			String fkProductStore = (String) mContentList.get(position - 2).get("fkProductStore");
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("productId", productId);
			data.put("pkProductDet", pkProductDet);
			data.put("fkProductStore", fkProductStore);
			// Goods opened from this list carry an empty invite code.
			data.put("inviteCode", "");
			uiHelper.accessNextPage(GoodsInfoActivity.class, data,false);
		}
	}

	@Override
	public void onRefresh() {
		pageNo=1;
		
		// listView is handed to refreshHandler after 2000 ms. The reload uses the default request
		// id, so its reply replaces the list.
		Message message = Message.obtain(refreshHandler, 0,listView);
		refreshHandler.sendMessageDelayed(message, 2000L);
		uiHelper.doPost(NetUtils.obtainTXN10202Params("","","","","","","","","0","1","20","1",""),false);
	}

	
	@Override
	public void onLoadMore() {
		// Because the counter is incremented first, the first load-more asks for page 2. The
		// explicit id 102020 routes the reply to the append branch.
		pageNo++;
		uiHelper.doPost(NetUtils.obtainTXN10202Params("","","","","","","","","0","1","20",pageNo+"",""),102020,false);
		Message message = Message.obtain(refreshHandler, 0,listView);
		refreshHandler.sendMessageDelayed(message, 2000L);
	}
	
	private ArrayList<Map<String, Object>> adverList;
	/**
	 * 图片广告
	 */
    private View.OnClickListener adlistener = new View.OnClickListener() {
		
    	@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// The tag is the ad map set in the 10101 branch, and its title and url are passed to
			// WebActivity.
			Map<String, Object> ad = (Map<String, Object>) v.getTag();
			String title = (String)ad.get("title");
			String url = (String)ad.get("url");
			uiHelper.accessNextPage(WebActivity.class, title, url,false);
		}
	};
    
	/**
	 * Bound to the search view through the OnClick annotation, not through setupView.
	 */
	@OnClick(R.id.search)
	public void doSearch(View v) {
		uiHelper.accessNextPage(SearchActivity.class, false);
	}
	
}
