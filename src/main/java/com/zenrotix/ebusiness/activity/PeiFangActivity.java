/*
 * Shows a list fetched once from the server below a fixed header. setupView adds the header with
 * its title and description to the XListView, and sendRequest posts TXN10314 with "1". Each
 * response replaces mContentList with its "list" array and sets a new PeiFangAdapter. Pull refresh
 * and load-more are off, so this single request fills the whole list, and item clicks do nothing.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.PeiFangAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class PeiFangActivity extends ParentActivity {

    @ViewInject(R.id.list)
    private XListView mListView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_join_free);

    }

    @Override
    protected void setupView() {
        setupToolbar("配方大全", true);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        View header = LayoutInflater.from(mContext).inflate(R.layout.view_header_join, null);
        ((TextView)header.findViewById(R.id.desc)).setText("产品知识，一应俱全，潮流产品，尽在其中。可提供上门学习培训，请联系咨询 4000000000 ");
        ((TextView)header.findViewById(R.id.title)).setText("产品配方");
        // The header is added here, before setupResponse sets the adapter, which older Android
        // ListViews require; the header then takes position 0 in the list.
        mListView.addHeaderView(header);

    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10314Params("1"), true);
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        mContentList = uiHelper.obtainArrayValue(data, "list");
        // Each response builds a new adapter instead of updating the old one, so the previous rows
        // are replaced, not appended.
        mListView.setAdapter(new PeiFangAdapter(mContext, mContentList));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

}
