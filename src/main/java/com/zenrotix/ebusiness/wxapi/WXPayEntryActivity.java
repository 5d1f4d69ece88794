/*
 * Shows the result of a WeChat payment: the static orderId and amount fill the result screen when
 * the view is built, while the WeChat API passes the payment response through handleIntent to
 * onResp, which switches the screen to a failure state on any nonzero error code. The info button
 * opens order details for the same order id.
 */
package com.zenrotix.ebusiness.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.OrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WXPayEntryActivity extends ParentActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    /**
     * Static, so every instance of this screen reads the same order id and amount; empty strings
     * show as blank values.
     */
    public static String orderId = "";
    public static String amount = "";
	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_pay_result);
        api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
        // handleIntent hands the launch intent to this handler, so onResp runs with the payment
        // result.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the newest result before it is
        // handled.
        setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	protected void setupView() {
        setupToolbar("支付结果", true);
        ((TextView)findViewById(R.id.orderId)).setText("订单号：" + orderId);
        ((TextView)findViewById(R.id.amount)).setText("￥" + amount);
        // Shows the device time when the screen is set up.
        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        ((TextView)findViewById(R.id.payTime)).setText("支付时间：" + sdf.format(curDate));
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			String status = String.valueOf(resp.errCode);
			// Code 0 keeps the default success layout; any other value, such as -1, shows the fail
			// icon and tip.
			if (!("0".equals(status))) {
				findViewById(R.id.status).setBackgroundResource(R.drawable.ic_fail);
				((TextView)findViewById(R.id.tip)).setText("啊哦~支付失败了！");
				((TextView)findViewById(R.id.tip)).setTextColor(Color.parseColor("#888888"));
			}
		}
	}
	
	@OnClick(R.id.info)
	public void doInfo (View view) {
		// Uses the static orderId, so details match the order shown on this screen.
		uiHelper.accessNextPage(OrderDetailActivity.class, orderId, true);
	}
}
