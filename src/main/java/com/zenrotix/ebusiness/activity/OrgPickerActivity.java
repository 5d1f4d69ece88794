/*
 * Shows a read-only list, taken from the intent's "list" extra, through ProductAdapter under a
 * province-choosing title. Pull refresh and load-more are off and no request is sent. Item clicks,
 * view clicks and responses have empty handlers, so the page only displays what it receives.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.adapter.ProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class OrgPickerActivity extends ParentActivity {

    @ViewInject(R.id.list)
    private XListView mListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_org_picker);

    }

    @Override
    protected void setupView() {
        setupToolbar("选择省份", true);
        // Both XListView gestures are off because the whole list arrives with the intent and
        // nothing is fetched.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void setupData() {
        // getExtras() must not be null and must hold a serializable list under "list"; the raw
        // ArrayList cast puts it into the inherited mContentList without checking element types.
        mContentList = (ArrayList) getIntent().getExtras().getSerializable("list");
        mListView.setAdapter(new ProductAdapter(mContext, mContentList));
    }

    @Override
    protected void sendRequest() {

    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }




    @Override
    public void onClick(View v) {

    }
}
