/*
 * Shows the free-franchise list from one request: sendRequest posts it with argument "0", and
 * setupResponse binds the returned "list" to a new JoinAdapter below a header view. Both pull
 * actions are off, so nothing on this page reloads the list afterwards.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.JoinAdapter;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

/**
 * 免费加盟
 */
public class JoinFreeActivity extends ParentActivity {

    @ViewInject(R.id.list)
    private XListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_join_free);
    }

    @Override
    protected void setupView() {
        setupToolbar("免费加盟", true);

        // With both pull actions off, the first reply is the only content the list gets.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        // Inflated without a parent and added as a list header, so item positions start after it.
        View header = LayoutInflater.from(mContext).inflate(R.layout.view_header_join, null);
        mListView.addHeaderView(header);
    }

	@Override
	protected void setupData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void sendRequest() {
		uiHelper.doPost(NetUtils.obtainTXN10314Params("0"), true);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setupResponse(int method, int sign, HashMap data) {
		// Every reply is treated as the list, since this page sends only one request.
		mContentList  = uiHelper.obtainArrayValue(data, "list");
		mListView.setAdapter(new JoinAdapter(mContext, mContentList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

}
