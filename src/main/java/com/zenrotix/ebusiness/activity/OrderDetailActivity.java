/*
 * Shows one order's details and lets an unpaid order be paid by the method stored with it. Each
 * onResume posts TXN10302 for the order id in the page parameter. The response fills the labels,
 * keeps the map in mData and the products in mContentList, and shows the pay button only for
 * status "0". doPay branches on mData's payType: 1 asks for WeChat prepay data (TXN10309), 2 and 3
 * hand off to Alipay or LianLianPay, and 4 posts TXN10516 and then reloads. Events 1 and 2 open
 * PayResultActivity as success or failure. doPay and onEvent read mData, so an order response must
 * arrive first.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.alipay.Alipay;
import com.zenrotix.ebusiness.llpay.LianLianPay;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends ParentActivity {

    @ViewInject(R.id.priceContainer)
    private ViewGroup container;

    private Map<String, Object> mData;
    /**
     * Indexed by the numeric status string from the response; "0" picks the first entry, which is
     * also the only status that shows the pay button.
     */
    String[] statusArr = new String[]{"未支付", "待发货", "已发货", "已完成", "已过期", "订单处理中"};
    /**
     * Indexed by payType; entries 1 to 4 match the branches in doPay, and index 0 has no branch
     * there.
     */
    String[] payTypeArr = new String[]{"货到付款", "微信", "支付宝", "银行卡", "钱包"};
    String[] logisticsTypeArr = new String[]{"普通物流", "加急物流", "上门自提"};

    /**
     * Refilled with the three thumbnail views on each order response and drained as images are
     * assigned, so at most three products get a picture.
     */
    ArrayList<ImageView> imageViewList = new ArrayList<>();

    /**
     * Set from each order response and used by the pay requests and by the reload after wallet
     * payment.
     */
    private String orderId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_order_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the order is fetched again each time the page returns to the
        // front, such as after a payment screen.
        uiHelper.doPost(NetUtils.obtainTXN10302Params(getParam()), true);
    }

    @Override
    protected void setupView() {
        setupToolbar("订单详情", true);
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void sendRequest() {

    }


    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        if (10302 == requestId) {
            mData = data;
            orderId = (String) mData.get("orderId");
            uiHelper.bindText(R.id.orderId, uiHelper.obtainStringValue(data, "orderId"));
            // The status string is parsed to an int and used as an array index; status "2" selects
            // the third entry of statusArr.
            uiHelper.bindText(R.id.status, statusArr[Integer.valueOf((String) data.get("status"))]);
            uiHelper.bindText(R.id.payType, payTypeArr[Integer.valueOf((String) data.get("payType"))]);
            if ("0".equals(data.get("status"))) {
                findViewById(R.id.pay).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pay).setVisibility(View.GONE);
            }
            uiHelper.bindText(R.id.orderTime, uiHelper.obtainStringValue(data, "submitDate"));
            uiHelper.bindText(R.id.wlType, logisticsTypeArr[Integer.valueOf((String) data.get("logisticsType"))]);
            uiHelper.bindText(R.id.receiver, uiHelper.obtainStringValue(data, "receiver"));
            uiHelper.bindText(R.id.addr, uiHelper.obtainStringValue(data, "address"));
            uiHelper.bindText(R.id.tel, uiHelper.obtainStringValue(data, "tel"));
            uiHelper.bindText(R.id.totalPrice, "￥" + uiHelper.obtainStringValue(data, "totalPrice"));
            uiHelper.bindText(R.id.payMoney, "￥" + uiHelper.obtainStringValue(data, "payMoney"));
            // mContentList is inherited; it holds this order's products and is reused by
            // doProductList and doPay.
            mContentList = uiHelper.obtainArrayValue(data, "list");
            imageViewList.add((ImageView) findViewById(R.id.image1));
            imageViewList.add((ImageView) findViewById(R.id.image2));
            imageViewList.add((ImageView) findViewById(R.id.image3));

            // Each product takes the first remaining ImageView and removes it from the list. With
            // 5 products only the first 3 logos are shown, and slots with no product keep the
            // visibility set in the layout.
            for (Map<String, Object> product : mContentList) {
                if (!imageViewList.isEmpty()) {
                    ImageView iv = imageViewList.get(0);
                    iv.setVisibility(View.VISIBLE);
                    uiHelper.displayImage(iv, (String) product.get("logoPic"));
                    imageViewList.remove(0);
                }
            }
            // Clearing the leftovers lets the next response start again from image1; otherwise,
            // with 1 product, image2 and image3 would stay at the front of the list.
            imageViewList.clear();
            uiHelper.bindText(R.id.count, "共" + mContentList.size() + "件");
            ArrayList<Map<String, Object>> yhList = uiHelper.obtainArrayValue(data, "yhlist");
            // Old discount rows are removed first so a reload does not add the same rows twice.
            container.removeAllViews();
            if (!yhList.isEmpty()) {
                for (Map<String, Object> content : yhList) {
                    // Each yhlist entry becomes one row that shows its yhdesc and yhamt strings.
                    View item = LayoutInflater.from(mContext).inflate(R.layout.view_price, null);
                    ((TextView) item.findViewById(R.id.des)).setText((String) content.get("yhdesc"));
                    ((TextView) item.findViewById(R.id.price)).setText((String) content.get("yhamt"));
                    container.addView(item);
                }
            }
        }

        // The order id and wxPrice go into static fields of WXPayEntryActivity, which outlive this
        // page because it finishes right after sending the request.
        if (10309 == requestId) {
            WXPayEntryActivity.orderId = (String) data.get("orderId");
            WXPayEntryActivity.amount = (String) data.get("wxPrice");
            logger.e("data --------->" + data);
            PayReq req = new PayReq();
            req.appId = (String) data.get("appId");
            req.partnerId = (String) data.get("partener");
            req.prepayId = (String) data.get("prepayid");
            req.nonceStr = (String) data.get("noncestr");
            req.timeStamp = (String) data.get("timeStamp");
            req.sign = (String) data.get("sign");
            // Every other PayReq field is copied straight from a response key; only packageValue
            // is a constant.
            req.packageValue = "Sign=WXPay";
            IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WEIXIN_APP_ID);
            api.registerApp(Constants.WEIXIN_APP_ID);
            api.sendReq(req);
            finish();
        }

        // The wallet response only triggers a reload, so the new status and pay button state come
        // from TXN10302.
        if (10516 == requestId) {
            uiHelper.doPost(NetUtils.obtainTXN10302Params(orderId),true);
        }
    }

    @OnClick(R.id.productLayout)
    public void doProductList(View v) {
        // Opens the product list with the items of the last loaded order.
        uiHelper.accessNextPage(ProductListActivity.class, mContentList, false);
    }


    @OnClick(R.id.pay)
    public void doPay(View v) {
        // payType is compared as a string, and only "1" to "4" start a payment, so "0" (the first
        // entry of payTypeArr) does nothing here.
        if ("1".equals(mData.get("payType"))) {
            uiHelper.doPost(NetUtils.obtainTXN10309Params(orderId), true);
        }
        if ("2".equals(mData.get("payType"))) {
            String payMoney = (String) mData.get("payMoney");
            String productName = "";
            // Builds the product name passed to Alipay.doPay: one item uses its own name,
            // otherwise the first name plus the count, so 3 items give the first name followed by
            // "等3件商品".
            if (mContentList.size() == 1) {
                productName = (String) mContentList.get(0).get("productName");
            } else {
                productName = (String) mContentList.get(0).get("productName") + "等" + mContentList.size() + "件商品";
            }
            Alipay alipay = new Alipay(this);
            alipay.doPay(orderId, productName, payMoney);
        }

        // Uses the same naming rule as the Alipay branch, but passes the name to LianLianPay.
        if ("3".equals(mData.get("payType"))) {
            String payMoney = (String) mData.get("payMoney");
            String productName = "";
            if (mContentList.size() == 1) {
                productName = (String) mContentList.get(0).get("productName");
            } else {
                productName = (String) mContentList.get(0).get("productName") + "等" + mContentList.size() + "件商品";
            }

            LianLianPay llPay = new LianLianPay(this);
            llPay.doPay(orderId, productName, payMoney);

        }

        if ("4".equals(mData.get("payType"))) {
            uiHelper.doPost(NetUtils.obtainTXN10516Params(orderId), true);
        }
    }


    @Override
    public void onEvent(int eventId, Object obj) {
        // Success opens result mode "1" with order id and amount. The payType static is set first
        // because PayResultActivity uses it when it posts its own request.
        if (1 == eventId) {
            String payMoney = (String) mData.get("payMoney");
            String orderId = (String) mData.get("orderId");
            PayResultActivity.payType = (String) mData.get("payType");
            uiHelper.accessNextPage(PayResultActivity.class, "1", orderId, payMoney, true);
        }
        // Failure opens mode "2"; payType is left unset because PayResultActivity posts its
        // request only in mode "1".
        if (2 == eventId) {
            String payMoney = (String) mData.get("payMoney");
            String orderId = (String) mData.get("orderId");
            uiHelper.accessNextPage(PayResultActivity.class, "2", orderId, payMoney, true);
        }
    }
}
