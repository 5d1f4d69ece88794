/*
 * Lists new products in a pull-to-refresh list, 20 per page, and opens GoodsInfoActivity for a
 * tapped item. sendRequest and onRefresh fetch page 1, whose reply setupResponse handles under
 * 10202 by replacing the list. onLoadMore fetches the next page tagged 102020, which setupResponse
 * appends. Load-more stays enabled only while the last reply held at least 20 items.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.GoodsAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewGoodsListActivity extends ParentActivity {
    @ViewInject(R.id.list)
    private XListView mListView;
    @ViewInject(R.id.categoryll)
    private View mImCategoryll;

    private GoodsAdapter adapter;
    /**
     * Holds the page last requested: onRefresh resets it to 1 and onLoadMore increments it before
     * sending.
     */
    private int pageNo = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_goods_list);
    }



    @Override
    protected void setupView() {
        setupToolbar("新品推荐", true);

        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // The category filter row is hidden on this screen.
        mImCategoryll.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        // A message carrying the list view goes to refreshHandler 2 s later, whether or not the
        // reply has arrived by then.
        Message message = Message.obtain(refreshHandler, 0, mListView);
        refreshHandler.sendMessageDelayed(message, 2000);
        uiHelper.doPost(NetUtils.obtainTXN10202ParamsExt("","","","","","","","","0", "0", "20", "1", ""), true);
    }

    @Override
    public void onLoadMore() {
        pageNo++;
        Message message = Message.obtain(refreshHandler, 0, mListView);
        refreshHandler.sendMessageDelayed(message, 2000);
        // Example: the first load-more sends page "2", and the explicit id 102020 makes
        // setupResponse append the page instead of replacing the list.
        uiHelper.doPost(NetUtils.obtainTXN10202ParamsExt("","","","","","","","","0", "0", "20", pageNo + "", ""), 102020, true);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10202ParamsExt("","","","","","","","","0", "0", "20", "1", ""), true);
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        if (10202 == requestId) {
            mContentList = uiHelper.obtainArrayValue(data, "list");
            // A new adapter is built on every 10202 reply, so a refresh drops any pages loaded
            // earlier.
            adapter = new GoodsAdapter(mContext, mContentList);
            mListView.setAdapter(adapter);
            // The literal "20" sent in each request matches this threshold: a full page of 20
            // enables load-more, and a page of 13 disables it.
            if (mContentList.size() >= 20) {
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }
        }
        if (102020 == requestId) {
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("list");
            mContentList.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size() >= 20) {
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one because the code reads item position - 1, so position 1
        // opens the first product.
        if (null != mContentList && !mContentList.isEmpty()) {
            String productId = (String) mContentList.get(position - 1).get("productId");
            String pkProductDet = (String) mContentList.get(position - 1).get("pkProductDet");
            String fkProductStore = (String) mContentList.get(position - 1).get("fkProductStore");
            // Only these three identifiers are passed on, in a new map.
            Map<String, Object> data = new HashMap<>();
            data.put("productId", productId);
            data.put("pkProductDet", pkProductDet);
            data.put("fkProductStore", fkProductStore);
            uiHelper.accessNextPage(GoodsInfoActivity.class, data, false);
        }
    }
}
