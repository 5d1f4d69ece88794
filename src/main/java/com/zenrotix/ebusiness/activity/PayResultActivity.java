/*
 * Shows a payment outcome. The page parameter selects mode "1" (success) or "2" (failure), and the
 * second and third parameters carry the order id and amount. In success mode sendRequest posts
 * TXN10308 with the order id, the static payType set by the calling page, and "5". The info button
 * opens the order detail.
 */
package com.zenrotix.ebusiness.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PayResultActivity extends ParentActivity {
    /**
     * Static so the calling page can set it before starting this one; it keeps its last value
     * until the next assignment.
     */
    public static String payType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_pay_result);
    }

    @Override
    protected void setupView() {
        setupToolbar("支付结果", true);
    }

    @Override
    protected void setupData() {
        ((TextView)findViewById(R.id.orderId)).setText("订单号：" + getWparam());
        ((TextView)findViewById(R.id.amount)).setText("￥" + getDwparam());
        Date date=new Date();
        // The time shown is the device's current time, formatted with dashes between hour, minute
        // and second, such as 2:05:09 pm giving "14-05-09".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        ((TextView)findViewById(R.id.payTime)).setText("支付时间：" + sdf.format(date));

        // Only mode "2" changes the layout; any other value keeps the default success look.
        if ("2".equals(getParam())) {
            findViewById(R.id.status).setBackgroundResource(R.drawable.ic_fail);
            ((TextView)findViewById(R.id.tip)).setText("啊哦~支付失败了！");
            ((TextView)findViewById(R.id.tip)).setTextColor(Color.parseColor("#888888"));
        }
    }

    @Override
    protected void sendRequest() {
        if ("1".equals(getParam())) {
            uiHelper.doPost(NetUtils.obtainTXN10308Params(getWparam(), payType, "5"), true);
        }
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {

    }

    @OnClick(R.id.info)
    public void doInfo(View v) {
        uiHelper.accessNextPage(OrderDetailActivity.class, getWparam(), true);
    }
}
