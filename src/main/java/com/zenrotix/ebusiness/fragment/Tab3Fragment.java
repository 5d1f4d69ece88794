/*
 * Fetches a list through transaction 10301, filtered by a status string chosen in a toolbar
 * spinner, and opens a detail page for a tapped row. The status field is the shared state: the
 * spinner listener sets it and posts at once, while sendRequest, onRefresh and onResume repost
 * with whatever value it already holds. Each 10301 response replaces mContentList and installs a
 * new adapter over it. The row-click listener then reads that same list to find the orderId it
 * passes on.
 */
package com.zenrotix.ebusiness.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.common.frame.parent.ParentFragment;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;
import com.zenrotix.ebusiness.adapter.OrderAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tab3Fragment extends ParentFragment {

    ArrayList<Map<String, Object>> contentList;

    @ViewInject(R.id.list)
    private XListView listView;

    /**
     * 内容模式列表
     */
    private ArrayList<Map<String, Object>> mContentList;

    /**
     * Empty string means no filter. It changes only when the spinner selects another position, and
     * it keeps its value across pause and resume.
     */
    private String status = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = init(R.layout.fragment_tab3, container);
        return view;
    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
    }

    @Override
    protected void setupView(View view) {
        setupToolbar(view, "", false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_nav);
        // Entries come from R.array.action_spinner_list, so their order must match the position
        // switch in itemSelectedListener.
        SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(mContext.getApplicationContext(),
                R.array.action_spinner_list,
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled and load-more is off, so each response is expected to
        // carry the whole list.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
    }

    @Override
    public void onRefresh() {
        // refresh data here
        Message message = Message.obtain(refreshHandler, 0, listView);
        // Hands listView to the inherited refreshHandler after 2000 ms, whether or not the 10301
        // reply has arrived by then.
        refreshHandler.sendMessageDelayed(message, 2 * 1000);
        uiHelper.doPost(NetUtils.obtainTXN10301Params(status), false);
    }


    @Override
    protected void setupData() {

    }

    @Override
    public void setupResponse(int nTransType, int nStatus, HashMap response) {
        if (10301 == nTransType) {
            // The list is replaced, not appended, and a fresh adapter is set, so the view shows
            // exactly the latest response.
            mContentList = uiHelper.obtainArrayValue(response, "list");
            listView.setAdapter(new OrderAdapter(mContext, mContentList));
        }
    }

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 clears the filter and positions 1 to 4 send "0" to "3"; for example,
            // position 3 posts with status "2". Any other position changes nothing and posts
            // nothing.
            switch (position) {
                case 0:
                    status = "";
                    uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
                    break;
                case 1:
                    status = "0";
                    uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
                    break;
                case 2:
                    status = "1";
                    uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
                    break;
                case 3:
                    status = "2";
                    uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
                    break;
                case 4:
                    status = "3";
                    uiHelper.doPost(NetUtils.obtainTXN10301Params(status), true);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Reposts with the current status, so the chosen filter is kept when the user comes back
        // from the detail page.
        uiHelper.doPost(NetUtils.obtainTXN10301Params(status), false);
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
            // Position 0 is not a data row, and a null or empty list has nothing to open. Rows are
            // offset by one, so tapped position 3 reads mContentList entry 2.
            if (pos <= 0 || !(mContentList != null && !mContentList.isEmpty())) {
                return;
            }
            String orderId = (String) mContentList.get(pos - 1).get("orderId");
            uiHelper.accessNextPage(OrderDetailActivity.class, orderId, false);
        }
    };

}
