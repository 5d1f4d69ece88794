/*
 * A base activity that adds swipe-to-go-back, top bar and Toolbar setup with a tinted translucent
 * status bar, JSON response screening, and XListView refresh helpers to BaseActivity. Subclasses
 * call init(layout) from onCreate. init creates the swipe helper and UIHelper before the base
 * layout setup, and onPostCreate later finishes the helper's setup. preprocResponse decodes each
 * server body, shows a message for bad or failed replies, and passes only replies whose rescode is
 * "0" to setupResponse. The remaining hooks are empty and exist for subclasses to override.
 */
package com.common.frame.parent;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.framework.core.base.BaseActivity;
import com.framework.core.json.JsonParser;
import com.framework.core.net.HttpAsyncTask;
import com.framework.core.net.HttpLoadingInterface;
import com.taltalor.swipeback.SwipeBackActivityBase;
import com.taltalor.swipeback.SwipeBackActivityHelper;
import com.taltalor.swipeback.SwipeBackLayout;
import com.taltalor.swipeback.SwipeBackUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 基类Activity
 */
public class ParentActivity extends BaseActivity
        implements HttpLoadingInterface, SwipeBackActivityBase, Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    /**
     * Created in init with this activity as both arguments. It is null until init runs.
     */
    protected UIHelper uiHelper;
    //侧滑返回的辅助处理类
    protected SwipeBackActivityHelper mSwipeBackHelper;

    /**
     * Not assigned in this class; it is left to subclasses to fill.
     */
    protected ArrayList<Map<String, Object>> mContentList;

    @Override
    protected void init(int resLayoutId) {
        // The helper and uiHelper are created before super.init, so both exist before the base
        // layout setup runs. getSwipeBackLayout below needs the helper.
        mSwipeBackHelper = new SwipeBackActivityHelper(this);
        mSwipeBackHelper.onActivityCreate();
        uiHelper = new UIHelper(this, this);

        super.init(resLayoutId);
        // The back-swipe gesture starts only from the left screen edge.
        getSwipeBackLayout().setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);//设置滑动生效的范围
    }

    /**
     *
     * @param title 头部的的title
     * @param e 未使用，左边返回键总是显示
     */
    protected void setupTopBaseView(String title, boolean e) {
        // The layout must contain btn_left, top_title and a ViewGroup with id top (used by
        // setupStatusBar). Otherwise these lookups return null and the calls throw.
        findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(baseListener);
        ((TextView) findViewById(R.id.top_title)).setText(title);
        setupStatusBar();
    }

    /**
     *  @param title 头部的的title
     *  @param right btn_right's name
     * @param e 未使用，左边返回键总是显示
     */
    protected void setupTopBaseView(String title, String right, boolean e) {
        findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(baseListener);
        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        ((Button)findViewById(R.id.btn_right)).setText(right);
        // Taps on the right button go to this activity's onClick(View), so a subclass overrides
        // onClick to handle them.
        findViewById(R.id.btn_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title)).setText(title);
        setupStatusBar();
    }

    /**
     * 设置只有标题的Toolbar
     * @param title 大标题
     * @param e 是否显示返回图标
     */

    protected void setupToolbar(String title, boolean e) {
        // The navigation listener is attached even when e is false. In that case no back icon is
        // set here, so there may be nothing to tap.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (e)
            mToolbar.setNavigationIcon(com.common.frame.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle(title);
        mToolbar.setNavigationOnClickListener(baseListener);
        setupStatusBar();
    }

    /**
     * 设置带有menu的Toolbar
     * @param title 大标题
     * @param m  menu资源ID
     * @param e 是否显示返回图标
     */

    protected void setupToolbar(String title, int m, boolean e) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (e)
            mToolbar.setNavigationIcon(com.common.frame.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle(title);
        mToolbar.setNavigationOnClickListener(baseListener);
        mToolbar.inflateMenu(m);
        // Menu item taps go to onMenuItemClick, which returns false unless a subclass overrides
        // it.
        mToolbar.setOnMenuItemClickListener(this);
        setupStatusBar();
    }

    /*
     * 实现了一个状态栏的颜色
     */
    protected void setupStatusBar() {
        // This runs only on KitKat or later. The translucent flag lets content draw under the
        // status bar, and the tint manager paints the bar with statusbar_color. The top view is
        // then padded by the system status_bar_height, so its content starts below the bar. If
        // that resource is not found, the padding is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.statusbar_color);//通知栏所需颜色
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            ViewGroup topView = (ViewGroup) findViewById(R.id.top);
            topView.setPadding(0, statusBarHeight, 0, 0);

        }
    }

    /**
     * Shared by the back button and the Toolbar navigation: any tap closes this activity.
     */
    protected View.OnClickListener baseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    /**
     * 关闭滑动返回
     */
    protected void closeSwipeBack() {
        setSwipeBackEnable(false);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setupView() {
    }

    @Override
    protected void setupData() {
    }

    @Override
    protected void doRefresh() {

    }

    @Override
    public void doError(int retCode) {

    }

    @Override
    protected void sendRequest() {

    }


    @Override
    public void showLoading() {
    }

    @Override
    public void dismissLoading() {
    }

    @Override
    public void setTask(HttpAsyncTask task) {
    }

    @Override
    public void preprocResponse(int requestId, int retCode, String body) {
        // A null decode shows a format-error message. rescode is compared as the String "0". A
        // missing rescode counts as a failure, and a non-String value throws ClassCastException.
        // For example, {"rescode":"1","resdes":""} shows the no-description message, and
        // setupResponse is not called.
        HashMap<String, Object> result = JsonParser.decode(body);
        if (null == result) {
            uiHelper.showMsg("服务器返回数据格式有误！");
        } else {
            String rescode = (String) result.get("rescode");
            if (!"0".equals(rescode)) {//返回码数据异常
                if (TextUtils.isEmpty((String) result.get("resdes"))) {
                    uiHelper.showMsg("接口异常,无错误描述");
                } else {
                    uiHelper.showMsg((String) result.get("resdes"));
                }
            } else {
                setupResponse(requestId, retCode, result);
            }
        }
    }


    /**
     * Receives the whole decoded map, only after preprocResponse has found rescode "0". Subclasses
     * override it to read their data.
     */
    public void setupResponse(int requestId, int retCode, HashMap result) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.d("--onStop ---Current Activity ==" + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onEvent(int eventType, Object value) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This must follow init's onActivityCreate. An activity that never calls init has a null
        // helper here.
        mSwipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // When the activity's own lookup finds nothing, the lookup falls back to the swipe
        // helper's views. The null check covers calls made before init has created the helper.
        View v = super.findViewById(id);
        if (v == null && mSwipeBackHelper != null) {
            v = mSwipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Requires init to have run; the helper is null before that.
        return mSwipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        // The window is made translucent first, so what lies beneath is visible while the layout
        // scrolls away.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * msg.obj must be the XListView to settle. The Handler is built with no looper argument when
     * the activity is constructed, so messages are handled on that thread's looper.
     */
    protected Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            XListView listView = (XListView) msg.obj;
            onLoad(listView);
        }
    };

    protected void onLoad(XListView v) {
        // 结束刷新和加载更多，并更新刷新时间
        v.stopRefresh();
        v.stopLoadMore();
        v.setRefreshTime(getTime());
    }

    protected String getTime() {
        // Gives month-day and hour:minute in the device's time zone, shown as the list's last
        // refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

}
