/*
 * An activity screen that lays out activity_next through ParentActivity.init and otherwise passes
 * every lifecycle and framework hook straight to ParentActivity.
 */
package com.common.frame.demo;

import android.os.Bundle;
import android.view.View;

import com.common.frame.parent.ParentActivity;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;

/**
 * Next Activity
 */
public class NextActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run here, after super.onCreate. ParentActivity.onPostCreate and
        // getSwipeBackLayout both use the swipe-back helper that init creates.
        init(R.layout.activity_next);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupView() {
        super.setupView();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void setupData() {
        super.setupData();
    }

    @Override
    protected void sendRequest() {
        super.sendRequest();
    }

    @Override
    public void setupResponse(int requestId, int retCode, HashMap result) {
        super.setupResponse(requestId, retCode, result);
    }
}
