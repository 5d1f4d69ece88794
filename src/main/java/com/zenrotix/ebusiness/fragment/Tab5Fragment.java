/*
 * Shows a list from transaction 10518, opens a product page on tap, and on a confirmed long press
 * posts transaction 10517. mContentList is replaced by each 10518 response and read by both
 * listeners, which subtract one from the tapped position to index it. When a 10517 reply arrives,
 * setupResponse posts 10518 again, so the list is rebuilt after the change. sendRequest, onRefresh
 * and onResume also post 10518.
 */
package com.zenrotix.ebusiness.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.parent.ParentFragment;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.GoodsInfoActivity;
import com.zenrotix.ebusiness.adapter.FavoriteAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tab5Fragment extends ParentFragment {

    ArrayList<Map<String, Object>> contentList;

    @ViewInject(R.id.list)
    private XListView listView;

    /**
     * 内容模式列表
     */
    private ArrayList<Map<String, Object>> mContentList;

    private String status = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = init(R.layout.fragment_tab5, container);
        return view;
    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10518Params(), true);
    }

    @Override
    protected void setupView(View view) {
        setupToolbar(view, "收藏", false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        // The long-press listener opens the confirm dialog; a plain tap goes to itemClickListener.
        listView.setOnItemLongClickListener(longClickListener);
    }

    @Override
    public void onRefresh() {
        // refresh data here
        Message message = Message.obtain(refreshHandler, 0, listView);
        // Hands listView to the inherited refreshHandler after 2000 ms, independent of when the
        // 10518 reply arrives.
        refreshHandler.sendMessageDelayed(message, 2 * 1000);
        uiHelper.doPost(NetUtils.obtainTXN10518Params(), true);
    }

    @Override
    protected void setupData() {

    }

    @Override
    public void setupResponse(int nTransType, int nStatus, HashMap response) {
        if (10518 == nTransType) {
            mContentList = uiHelper.obtainArrayValue(response, "list");
            // A new adapter over the new list means the view always matches the most recent 10518
            // response.
            listView.setAdapter(new FavoriteAdapter(mContext, mContentList));
        }
        // In this code the 10517 reply carries nothing to show; it only triggers a reload so the
        // change becomes visible.
        if (10517 == nTransType) {
            uiHelper.doPost(NetUtils.obtainTXN10518Params(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.doPost(NetUtils.obtainTXN10518Params(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long l) {
            if (mContentList == null || mContentList.isEmpty()) {
                return;
            }
            // Rows are offset by one: tapped position 2 reads mContentList entry 1. The three ids
            // are copied into a fresh map for the next page.
            String productId = (String) mContentList.get(pos - 1).get("productId");
            String pkProductDet = (String) mContentList.get(pos - 1).get("pkProductDet");
            String fkProductStore = (String) mContentList.get(pos - 1).get("fkProductStore");
            Map<String, Object> param = new HashMap<>();
            param.put("productId", productId);
            param.put("pkProductDet", pkProductDet);
            param.put("fkProductStore", fkProductStore);
            // No invite code is ever sent from this page, so the key is always present with an
            // empty value.
            param.put("inviteCode", "");
            uiHelper.accessNextPage(GoodsInfoActivity.class, param, false);
        }
    };

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
            // Returning true marks the long press as consumed even when nothing happens, so no
            // item click follows it.
            if (pos <= 0 || !(mContentList != null && !mContentList.isEmpty())) {
                return true;
            }
            Map<String, Object> goods = mContentList.get(pos - 1);
            final String productId = (String) goods.get("productId");
            final String tradeType = (String) goods.get("tradeType");
            new MaterialDialog.Builder(mContext)
                    .content("是否取消收藏？")
                    .positiveText("确定")
                    .negativeText("取消")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Sends the productId and tradeType captured from the pressed row,
                            // together with null and "1". Dismissing the dialog or pressing the
                            // negative button posts nothing.
                            uiHelper.doPost(NetUtils.obtainTXN10517Params(productId, null, "1", tradeType), true);
                        }
                    })
                    .show();
            return true;
        }
    };
}
