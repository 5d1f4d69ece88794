/*
 * Lets the user pick one of six recharge amounts and one of three payment channels, then places
 * the order and passes it to the chosen payment SDK. The item and channel click handlers only
 * update the on-screen selection and the fields rechargeMoney and payType. doRecharge snapshots
 * those two fields and posts request 10515. Its reply, delivered to setupResponse, starts Alipay
 * or LianLianPay directly. The WeChat route needs a second request, 10309, whose reply supplies
 * the fields of a WeChat PayReq, and the activity closes itself once that request is sent.
 */
package com.zenrotix.ebusiness.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.alipay.Alipay;
import com.zenrotix.ebusiness.llpay.LianLianPay;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.wxapi.WXPayEntryActivity;

import java.util.HashMap;

public class RechargeActivity extends ParentActivity {

    /**
     * Amount of the selected item. It starts at 10000, the same value doRechargeItem1 sets, and
     * each item handler overwrites it: items 1 to 6 give 10000, 20000, 30000, 40000, 50000 and
     * 100000.
     */
    private int rechargeMoney = 10000;

    /**
     * Channel code sent with the order and matched in setupResponse: "1" is WeChat, "2" is Alipay
     * and "3" is LianLianPay. Only doWeixinpay, doAlipay and doUnipay change it.
     */
    private String payType = "2"; //默认为支付宝支付

    /**
     * The channel and amount the last order was placed with, kept by doRecharge so that its 10515
     * reply pays that order even if the selection changes before the reply arrives.
     */
    private String orderPayType;
    private int orderMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_recharge);
    }

    @Override
    protected void setupView() {
        setupToolbar("充值", true);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void setupData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(NetUtils.obtainTXN10201Params("industry", ""), 102010, true);
    }

    @Override
    public void setupResponse(int mRequestCode, int resultCode, HashMap data) {
        // The channel and amount are those the order was placed with, not the current selection.
        if (10515 == mRequestCode) {
            String notifyUrl = (String) data.get("notifyUrl");
            String orderId = (String) data.get("orderId");
            // WeChat cannot pay from this reply alone. The order id goes out in request 10309, and
            // the payment starts when that reply reaches the 10309 branch below.
            if ("1".equals(orderPayType)) {            //微信支付
                uiHelper.doPost(NetUtils.obtainTXN10309Params(orderId), true);
            } else if ("2".equals(orderPayType)) {     //支付宝支付
                // The amount goes to the SDK as the decimal string of orderMoney, so 20000 becomes
                // "20000". The second argument is a fixed item title.
                new Alipay(this).doPay(orderId, "星辰充值卡", orderMoney + "");
            } else if ("3".equals(orderPayType)) {   //连连支付
                new LianLianPay(this).doPay(orderId, "星辰充值卡", orderMoney + "");
            }
        }

        // Reply to the 10309 request posted in the WeChat branch above. Its map carries the signed
        // fields the WeChat SDK needs.
        if (10309 == mRequestCode) {
            // The order id and amount are stored in static fields on WXPayEntryActivity for that
            // class to read. They are set before sendReq, so they are already in place when the
            // request leaves.
            WXPayEntryActivity.orderId = (String) data.get("orderId");
            WXPayEntryActivity.amount = (String) data.get("wxPrice");

            PayReq req = new PayReq();
            // Each key is read exactly as the server names it. A key missing from the map leaves
            // that PayReq field null.
            req.appId = (String) data.get("appId");
            req.partnerId = (String) data.get("partener");
            req.prepayId = (String) data.get("prepayid");
            req.nonceStr = (String) data.get("noncestr");
            req.timeStamp = (String) data.get("timeStamp");
            req.sign = (String) data.get("sign");
            // This is the fixed package value of the WeChat app-pay request rather than a server
            // field.
            req.packageValue = "Sign=WXPay";
            // The API is created and registered under Constants.WEIXIN_APP_ID before sendReq, so
            // the request goes out under that app id.
            IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
            api.registerApp(Constants.WEIXIN_APP_ID);
            api.sendReq(req);
            // The screen closes right after the hand-off. The payment outcome is not handled in
            // this class.
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @OnClick(R.id.rechargeItem1)
    public void doRechargeItem1(View view) {
        // All six item handlers follow the same pattern. The chosen item is disabled and drawn in
        // white (#ffffff), so it cannot be tapped again, while the other five are enabled and
        // drawn in #30d395.
        findViewById(R.id.rechargeItem1).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.rechargeItem2).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem3).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem4).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem5).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem6).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#30d395"));
        rechargeMoney = 10000;
    }

    @OnClick(R.id.rechargeItem2)
    public void doRechargeItem2(View view) {
        findViewById(R.id.rechargeItem1).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem2).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.rechargeItem3).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem4).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem5).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem6).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#30d395"));
        rechargeMoney = 20000;
    }

    @OnClick(R.id.rechargeItem3)
    public void doRechargeItem3(View view) {
        findViewById(R.id.rechargeItem1).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem2).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem3).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.rechargeItem4).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem5).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem6).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#30d395"));
        rechargeMoney = 30000;
    }

    @OnClick(R.id.rechargeItem4)
    public void doRechargeItem4(View view) {
        findViewById(R.id.rechargeItem1).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem2).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem3).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem4).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.rechargeItem5).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem6).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#30d395"));
        rechargeMoney = 40000;
    }

    @OnClick(R.id.rechargeItem5)
    public void doRechargeItem5(View view) {
        findViewById(R.id.rechargeItem1).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem2).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem3).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem4).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem5).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#ffffff"));
        findViewById(R.id.rechargeItem6).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#30d395"));
        rechargeMoney = 50000;
    }

    @OnClick(R.id.rechargeItem6)
    public void doRechargeItem6(View view) {
        findViewById(R.id.rechargeItem1).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem1)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem2).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem2)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem3).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem3)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem4).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem4)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem5).setEnabled(true);
        ((TextView) findViewById(R.id.rechargeItem5)).setTextColor(Color.parseColor("#30d395"));
        findViewById(R.id.rechargeItem6).setEnabled(false);
        ((TextView) findViewById(R.id.rechargeItem6)).setTextColor(Color.parseColor("#ffffff"));
        // The sixth item sets 100000, not 60000.
        rechargeMoney = 100000;
    }

    /**
     * The three channel handlers keep exactly one of the check boxes ticked: check6 for Alipay,
     * check7 for WeChat and check8 for LianLianPay.
     */
    @OnClick(R.id.ali_item)
    public void doAlipay(View view) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(true);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        payType = "2"; //使用支付宝支付
    }

    @OnClick(R.id.weichat_item)
    public void doWeixinpay(View view) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(false);
        ((CheckBox) findViewById(R.id.check7)).setChecked(true);
        ((CheckBox) findViewById(R.id.check8)).setChecked(false);
        payType = "1"; //使用微信支付
    }

    @OnClick(R.id.unipay_item)
    public void doUnipay(View view) {
        ((CheckBox) findViewById(R.id.check6)).setChecked(false);
        ((CheckBox) findViewById(R.id.check7)).setChecked(false);
        ((CheckBox) findViewById(R.id.check8)).setChecked(true);
        payType = "3";//使用连连支付
    }

    @OnClick(R.id.readCompleteBtn)
    public void doRecharge(View view) {
        // Example: choose item 2 and Alipay, tap here, then tap WeChat before the reply arrives.
        // orderPayType stays "2" and orderMoney stays 20000, so Alipay is asked for 20000.
        orderPayType = payType;
        orderMoney = rechargeMoney;
        // The request carries the live fields, which equal the snapshot just taken, for example
        // "20000" and "2".
        uiHelper.doPost(NetUtils.obtainTXN10515Params(rechargeMoney + "", payType), false);
    }
}
