/*
 * The fragment counterpart of ParentActivity. It has the same JSON response screening, Toolbar and
 * status-bar setup, and XListView refresh helpers. Views are looked up in a root view passed in by
 * the caller, and window changes go through the host activity. init creates uiHelper before the
 * base init. showLoading and dismissLoading keep a count of outstanding loads instead of showing a
 * dialog.
 */
package com.common.frame.parent;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.framework.core.base.BaseFragment;
import com.framework.core.json.JsonParser;
import com.framework.core.net.HttpAsyncTask;
import com.framework.core.net.HttpLoadingInterface;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.taltalor.xlistview.XListView;
import com.zenrotix.ebusiness.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ParentFragment extends BaseFragment implements HttpLoadingInterface, Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    protected UIHelper uiHelper;
    protected ArrayList<Map<String, Object>> mContentList;

    @Override
    protected View init(int resLayoutId, ViewGroup container) {
        // getActivity() must be non-null, so init has to be called while the fragment is attached.
        uiHelper = new UIHelper(getActivity(), this);
        return super.init(resLayoutId, container);
    }
    
    /**
     * 设置title
     */
    protected void setupTopBaseView(View v, String title) {
        ((TextView) v.findViewById(R.id.top_title)).setText(title);
        // Unlike the activity version, this shows no back button. The root v must contain
        // top_title and a ViewGroup with id top.
        setupStatusBar(v);
    }

    /**
     * 设置只有标题的Toolbar
     * @param title 大标题
     * @param e 是否显示返回图标
     */

    protected void setupToolbar(View v,String title, boolean e) {
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (e)
            mToolbar.setNavigationIcon(com.common.frame.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // baseListener's onClick is empty in this class, so tapping navigation does nothing. A
        // subclass must assign another listener to the field before this call.
        mToolbar.setNavigationOnClickListener(baseListener);
        mToolbar.setTitle(title);
        setupStatusBar(v);
    }

    /**
     * 设置带有menu的Toolbar
     * @param title 大标题
     * @param m  menu资源ID
     * @param e 是否显示返回图标
     */

    protected void setupToolbar(View v,String title, int m, boolean e) {
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (e)
            mToolbar.setNavigationIcon(com.common.frame.R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.setTitle(title);
        mToolbar.setNavigationOnClickListener(baseListener);
        mToolbar.inflateMenu(m);
        // Menu item taps go to onMenuItemClick, which returns false unless a subclass overrides
        // it.
        mToolbar.setOnMenuItemClickListener(this);
        setupStatusBar(v);
    }

    /*
     * 实现了一个状态栏的颜色
     */
    protected void setupStatusBar(View v) {
        // The flag and tint apply to the host activity's window, so they affect the whole screen
        // and not just this fragment. Only v's top view is padded by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getActivity().getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(getActivity());
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.statusbar_color);
            int statusBarHeight = 0;
            int resourceId = getActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getActivity().getResources().getDimensionPixelSize(resourceId);
            }

            ViewGroup topView = (ViewGroup) v.findViewById(R.id.top);
            topView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Not final and empty, so a subclass replaces it to give the Toolbar navigation a behavior.
     */
    protected View.OnClickListener baseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setupView(View view) {
    }

    @Override
    protected void setupData() {

    }

    @Override
    protected void sendRequest() {

    }

    @Override
    public void preprocResponse(int requestId, int retCode, String body) {
        // Follows the same rules as ParentActivity: a null decode or a rescode other than "0"
        // shows a message, and only "0" reaches setupResponse.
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
     * Receives the whole decoded map, only for replies whose rescode is "0".
     */
    public void setupResponse(int requestId, int retCode, HashMap result) {

    }


    @Override
    protected void doRefresh() {

    }

    @Override
    public void doError(int retCode) {

    }

    /**
     * showLoading adds one and dismissLoading subtracts one. With two overlapping requests the
     * count goes 0→1→2→1→0, so only the last dismiss reaches zero. More dismisses than shows drive
     * it below zero.
     */
    private int loadingCount = 0;

    @Override
    public void dismissLoading() {
        loadingCount--;
        if (loadingCount == 0) {
        }
    }

    @Override
    public void setTask(HttpAsyncTask task) {
    }

    @Override
    public void showLoading() {
        loadingCount++;
    }


    @Override
    public void onEvent(int eventType, Object value) {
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
     * msg.obj must be the XListView whose refresh and load-more are to end.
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
        // Gives month-day and hour:minute in the device's time zone.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
