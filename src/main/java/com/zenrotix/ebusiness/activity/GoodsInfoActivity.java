/*
 * Shows one product's details and lets a logged-in user add it to the cart. sendRequest posts
 * transaction 10203 with ids taken from the page's parameter map, plus 10306 when logged in.
 * setupResponse fills the text fields from the 10203 reply, builds one picture page per entry with
 * matching indicator dots, and stores the reply in goodsInfodata. The add-to-cart dialog reads
 * goodsInfodata, so it needs that reply to have arrived first. Its handler posts 10303, and the
 * 10303 reply asks for 10306 again so the cart badge is refreshed from the summed counts.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.utils.Utils;
import com.zenrotix.ebusiness.widget.SelectGoodsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsInfoActivity extends ParentActivity implements ViewPager.OnPageChangeListener {

    @ViewInject(R.id.pager)
    private ViewPager viewPager;
    @ViewInject(R.id.radioContainer)
    private ViewGroup radioContainer;
    @ViewInject(R.id.scroll)
    private ScrollView scrollView;

    /**
     * One inflated picture page per piclist entry, rebuilt on each 10203 reply and shared by
     * MyAdapter and the page count.
     */
    private ArrayList<View> viewList;
    /**
     * Indicator dots, index-aligned with viewList; with a single page no dots are created and the
     * one entry stays null.
     */
    private ImageView[] imageViews;
    private ArrayList<Map<String, Object>> adverList;
    private ArrayList<Map<String, Object>> speclist;
    /**
     * The whole 10203 reply, later given to SelectGoodsDialog; it is null until that reply
     * arrives.
     */
    private HashMap<String, Object> goodsInfodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_goods_info);
    }

    @Override
    protected void setupView() {
        setupToolbar("详细信息", true);
    }

    @Override
    protected void setupData() {
        viewPager.setOnPageChangeListener(this);
        // While a finger is down on the pager, the enclosing ScrollView is told not to intercept,
        // so horizontal swipes reach the pager instead of scrolling the page. ACTION_UP lets it
        // intercept again. Returning false leaves the event for the pager itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void sendRequest() {
        uiHelper.doPost(
                NetUtils.obtainTXN10203Params(getParamFromMap("productId"),
                        getParamFromMap("pkProductDet"), getParamFromMap("fkProductStore"),
                        getParamFromMap("inviteCode")), true);
        // The cart badge is only requested for a logged-in user; otherwise it stays as laid out.
        if (Utils.isLogin()) {
            uiHelper.doPost(NetUtils.obtainTXN10306Params(), false);
        }
    }

    @Override
    public void setupResponse(int txnCode, int dataType, HashMap data) {
        if (10203 == txnCode) {
            goodsInfodata = data;
            uiHelper.bindText(R.id.name, uiHelper.obtainStringValue(data, "productName"));
            // An inviteCode parameter switches the line from the spec name to the minimum order
            // quantity.
            if(!TextUtils.isEmpty(getParamFromMap("inviteCode"))){
                uiHelper.bindText(R.id.guige, "起批数量：" + uiHelper.obtainStringValue(data, "trade_count"));
            }else{
                uiHelper.bindText(R.id.guige, "规格：" + uiHelper.obtainStringValue(data, "specName"));
            }
            uiHelper.bindText(R.id.price, "￥" + uiHelper.obtainStringValue(data, "price"));
            uiHelper.bindText(R.id.kucun, "库存：" + uiHelper.obtainStringValue(data, "storeNum"));
            if (TextUtils.isEmpty(uiHelper.obtainStringValue(data, "activeName"))) {
                uiHelper.bindText(R.id.huodong, "暂时没有活动哦~");
            } else {
                uiHelper.bindText(R.id.huodong, uiHelper.obtainStringValue(data, "activeName"));
            }
            // The discount area is hidden when discount is empty or exactly "10.0折". For any other
            // value, such as "9.5折", it reads "在线支付享受9.5折优惠".
            if(!TextUtils.isEmpty(uiHelper.obtainStringValue(data, "discount"))){
                if ("10.0折".equals(uiHelper.obtainStringValue(data, "discount"))) {
                    findViewById(R.id.youhuiArea).setVisibility(View.GONE);
                }
                uiHelper.bindText(R.id.huodong1,
                        "在线支付享受" + uiHelper.obtainStringValue(data, "discount") + "优惠");
            }else{
                findViewById(R.id.youhuiArea).setVisibility(View.GONE);
            }
            
            uiHelper.bindText(R.id.des, uiHelper.obtainStringValue(data, "productDes"));

            adverList = uiHelper.obtainArrayValue(data, "piclist");

            viewList = new ArrayList<View>();
            // Each page's tag holds its index, and its picture is loaded from that entry's picurl.
            for (int i = 0; i < adverList.size(); i++) {
                View imgLayout = LayoutInflater.from(mContext).inflate(R.layout.view_ad, null);
                ImageView iv = (ImageView) imgLayout.findViewById(R.id.pic);
                uiHelper.displayImage(iv, (String) adverList.get(i).get("picurl"));
                imgLayout.setTag(i);
                viewList.add(imgLayout);
            }

            imageViews = new ImageView[viewList.size()];

            // Dots are built only when the count is not one. The first dot starts selected,
            // matching the pager's initial page, and old dots are cleared on every reply.
            if (viewList.size() != 1) {
                radioContainer.removeAllViews();
                for (int i = 0; i < viewList.size(); i++) {
                    View v = LayoutInflater.from(mContext).inflate(R.layout.view_radio, null);
                    ImageView imageView = (ImageView) v.findViewById(R.id.radio);
                    imageViews[i] = imageView;
                    if (i == 0) {
                        imageViews[i].setBackgroundResource(R.drawable.bg_radio_s);
                    } else {
                        imageViews[i].setBackgroundResource(R.drawable.bg_radio_n);
                    }
                    radioContainer.addView(v);
                }
            } else {
                radioContainer.removeAllViews();
            }

            // A new adapter per reply makes the pager show the rebuilt viewList.
            viewPager.setAdapter(new MyAdapter());
            speclist = uiHelper.obtainArrayValue(data, "speclist");
        }

        if (10306 == txnCode) {
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("list");
            // An empty list hides the badge but keeps its space (INVISIBLE). Otherwise the badge
            // shows the sum of every entry's count string, e.g. "2" and "3" show 5;
            // Integer.valueOf throws on a non-numeric count.
            if (list.isEmpty()) {
                findViewById(R.id.unredcount).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.unredcount).setVisibility(View.VISIBLE);
                int count = 0;
                for (Map<String, Object> map : list) {
                    count += Integer.valueOf((String) map.get("count"));
                }
                uiHelper.bindText(R.id.unredcount, "" + count);
            }
        }

        if (10303 == txnCode) {
            uiHelper.showMsg("加入购物车成功");
            // Re-queries the cart after a successful add so the badge shows the new total.
            uiHelper.doPost(NetUtils.obtainTXN10306Params(), false);
        }
    }

    /**
     * Serves the prebuilt views in viewList, so each page object is its own view and
     * isViewFromObject compares by identity.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is detached from any earlier parent first, because a View can have only one
            // parent and addView would otherwise throw.
            View view = viewList.get(position);
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
            ((ViewPager) container).addView(view);
            return viewList.get(position);
        }

    }

    @OnClick(R.id.addShoppingCart)
    public void doAddShoppingCart(View view) {
        // Without a login the user is sent to LoginActivity instead of seeing the dialog.
        if (Utils.isLogin()) {
            boolean isPf = false;
            // The dialog is told whether this is a wholesale view, based on whether an inviteCode
            // parameter is present.
            if(!TextUtils.isEmpty( getParamFromMap("inviteCode"))){
                isPf = true;
            }
            SelectGoodsDialog dialog = new SelectGoodsDialog(mContext, goodsInfodata, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The dialog posts a map holding productId, specId, unit, price and count. It
                    // is forwarded as a 10303 request whose last argument is "0" without an
                    // inviteCode and "1" with one.
                    Map<String, Object> content = (Map<String, Object>) msg.obj;
                    if( TextUtils.isEmpty( getParamFromMap("inviteCode"))){
                        uiHelper.doPost(NetUtils.obtainTXN10303Params(
                                uiHelper.obtainStringValue(content, "productId"),
                                uiHelper.obtainStringValue(content, "specId"),
                                uiHelper.obtainStringValue(content, "unit"),
                                uiHelper.obtainStringValue(content, "price"),
                                uiHelper.obtainStringValue(content, "count"),"0"), true);
                    }else{
                        uiHelper.doPost(NetUtils.obtainTXN10303Params(
                                uiHelper.obtainStringValue(content, "productId"),
                                uiHelper.obtainStringValue(content, "specId"),
                                uiHelper.obtainStringValue(content, "unit"),
                                uiHelper.obtainStringValue(content, "price"),
                                uiHelper.obtainStringValue(content, "count"),"1"), true);
                    }
                  

                }

            }, isPf);
            dialog.show();
            // The window's padding is removed and its width set to MATCH_PARENT, so the dialog
            // spans the screen width and fits its content in height.
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);

            android.view.WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        } else {
            uiHelper.accessNextPage(LoginActivity.class, false);
        }
    }

    @OnClick(R.id.buy)
    public void doBuy(View view) {

    }

    @OnClick(R.id.shoppingcart_button)
    public void doShoppingCart(View view) {
        uiHelper.accessNextPage(ShoppingCartActivity.class, true);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each pass marks the selected dot and resets every other one. For position 2 of 4, dot 2
        // ends selected and dots 0, 1 and 3 end normal.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[position].setBackgroundResource(R.drawable.bg_radio_s);
            if (position != i) {
                imageViews[i].setBackgroundResource(R.drawable.bg_radio_n);
            }
        }
    }
}
