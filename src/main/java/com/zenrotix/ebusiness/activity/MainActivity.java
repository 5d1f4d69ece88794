/*
 * Hosts five tab fragments in one container and switches between them. On startup it also checks
 * for an app update and a remote enable flag. setupView fills fragments in index order and selects
 * index 0. Each tab click goes through setSelecteTab, which adds or resumes the target fragment,
 * hides the others through showTab and restyles the tab bar. Tabs other than the first send a user
 * who is not logged in to LoginActivity instead of switching. onEvent and onResume share pos to
 * switch tabs when this screen comes back to the front, and onBackPressed needs two presses within
 * 1.5 s to finish.
 */
package com.zenrotix.ebusiness.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.base.ConstantStore;
import com.framework.core.base.Controller;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.fragment.Tab1Fragment;
import com.zenrotix.ebusiness.fragment.Tab2Fragment;
import com.zenrotix.ebusiness.fragment.Tab3Fragment;
import com.zenrotix.ebusiness.fragment.Tab4Fragment;
import com.zenrotix.ebusiness.fragment.Tab5Fragment;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.utils.DownloadUtil;
import com.zenrotix.ebusiness.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends ParentActivity {
    /**
     * Index order is 0 Tab1, 1 Tab5, 2 Tab2, 3 Tab3, 4 Tab4, so for tabs 2 to 5 a button's number
     * and its list index differ.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * getCurrentFragment reads it to pause the outgoing tab, and only showTab updates it.
     */
    private int currentTab = 0;// 当前Tab页面索引

    /**
     * The framework injects these tab buttons, and setSelecteTab disables the selected one while
     * enabling the other four.
     */
    @ViewInject(R.id.tab1_image)
    private View tab1;
    @ViewInject(R.id.tab2_image)
    private View tab2;
    @ViewInject(R.id.tab3_image)
    private View tab3;
    @ViewInject(R.id.tab4_image)
    private View tab4;
    @ViewInject(R.id.tab5_image)
    private View tab5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_main);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // pos holds a tab index that onEvent asked for while another screen was in front.
        // Resetting it to -1 after applying it makes each request take effect once. Example:
        // onEvent(2, ...) followed by a return to this screen selects Tab2Fragment.
        if (pos >= 0) {
            setSelecteTab(pos);
            pos = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void sendRequest() {
        // Both replies come back through setupResponse: the TXN10100 post carries the app version
        // for the update check, and the GET is tagged with request id 111111.
        uiHelper.doPost(NetUtils.obtainTXN10100Params(ConstantStore.getInstance().getVersion()), false);
        uiHelper.doGet("http://config.example/certificate", 111111);
    }

    @Override
    public void setupResponse(final int requestId, int dataType, HashMap data) {
        // Only the exact string "true" in isUpdate opens the dialog, and confirming it passes
        // downloadUrl to DownloadUtil.
        if (10100 == requestId) {
            String update = (String) data.get("isUpdate");
            final String url = (String) data.get("downloadUrl");
            if("true".equals(update)) {
                new MaterialDialog.Builder(this)
                        .content("检测到新版本，是否更新？")
                        .positiveText("更新")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                DownloadUtil.startDownLoad(mContext, url);
                            }
                        })
                        .show();
            }
        } else if(111111 == requestId) {
            // A missing enable value, or any value other than "true", exits the whole app, not
            // just this screen.
            if(!"true".equals(data.get("enable"))) {
                Controller.getInstance().exitAppDalvik();
            }
        } else {
            // A reply with any other request id is taken as carrying userPic, which is stored
            // globally.
            Constants.userPic = (String)data.get("userPic");
        }
    }

    @Override
    protected void setupView() {
        closeSwipeBack();

        // The order of insertion sets the index that every click handler uses, so reordering these
        // lines changes which fragment each button shows.
        fragments.add(new Tab1Fragment());
        fragments.add(new Tab5Fragment());
        fragments.add(new Tab2Fragment());
        fragments.add(new Tab3Fragment());
        fragments.add(new Tab4Fragment());
        // currentTab is already 0 here, so the first getCurrentFragment call returns the same
        // fragment that is being added.
        setSelecteTab(0);
    }

    @OnClick(R.id.tab1_image)
    public void doTab1(View v) {
        setSelecteTab(0);
    }

    @OnClick(R.id.tab2_image)
    public void doTab2(View v) {
        if(Utils.isLogin()) {
            setSelecteTab(2);
        } else {
            uiHelper.accessNextPage(LoginActivity.class, false);
        }
    }

    @OnClick(R.id.tab3_image)
    public void doTab3(View v) {
        if(Utils.isLogin()) {
            setSelecteTab(3);
        } else {
            uiHelper.accessNextPage(LoginActivity.class, false);
        }
    }

    @OnClick(R.id.tab4_image)
    public void doTab4(View v) {
        if(Utils.isLogin()) {
            setSelecteTab(4);
        } else {
            uiHelper.accessNextPage(LoginActivity.class, false);
        }
    }

    @OnClick(R.id.tab5_image)
    public void doTab5(View v) {
        // The tab5 button selects index 1 because Tab5Fragment was inserted second.
        if(Utils.isLogin()) {
            setSelecteTab(1);
        } else {
            uiHelper.accessNextPage(LoginActivity.class, false);
        }
    }

    /**
     * 获取当前显示的Fragment
     *
     * @return 当前显示的Fragment
     */
    private Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * 显示指定索引的Tab页面，并隐藏其他Tab
     *
     * @param idx 索引
     */
    private void showTab(int idx) {
        // Each fragment gets its own transaction, committed at once: the target is shown and every
        // other fragment is hidden. currentTab changes only after the loop.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commit();
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    private void setSelecteTab(int index) {
        // index must be between 0 and 4; any other value makes fragments.get throw
        // IndexOutOfBoundsException.
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The outgoing tab's onPause and the incoming tab's onResume are called directly, because
        // hiding and showing a fragment does not run those lifecycle callbacks.
        getCurrentFragment().onPause(); // 暂停当前tab

        // A fragment is added to tab_content only the first time it is selected. Later selections
        // resume and show the existing instance, so its state is kept.
        if (fragment.isAdded()) {
            fragment.onResume(); // 启动目标tab的onResume()
        } else {
            // Fragment还没有被添加
            ft.add(R.id.tab_content, fragment);
        }

        showTab(index); // 显示目标tab
        // This add transaction is committed after the show and hide commits made inside showTab.
        ft.commit();

        // Each case disables the selected tab's button and gives its label primary_color, while
        // the other four labels get the fixed color #a2a2a2. Case 1 styles the tab5 views because
        // index 1 holds Tab5Fragment.
        switch (index) {
            case 0:
                tab1.setEnabled(false);
                tab2.setEnabled(true);
                tab3.setEnabled(true);
                tab4.setEnabled(true);
                tab5.setEnabled(true);
                ((TextView)findViewById(R.id.tab1_text)).setTextColor(getResources().getColor(R.color.primary_color));
                ((TextView)findViewById(R.id.tab2_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab3_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab4_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab5_text)).setTextColor(Color.parseColor("#a2a2a2"));
                break;
            case 1:
                tab1.setEnabled(true);
                tab2.setEnabled(true);
                tab3.setEnabled(true);
                tab4.setEnabled(true);
                tab5.setEnabled(false);
                ((TextView)findViewById(R.id.tab5_text)).setTextColor(getResources().getColor(R.color.primary_color));
                ((TextView)findViewById(R.id.tab2_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab3_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab4_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab1_text)).setTextColor(Color.parseColor("#a2a2a2"));
                break;
            case 2:
                tab1.setEnabled(true);
                tab2.setEnabled(false);
                tab3.setEnabled(true);
                tab4.setEnabled(true);
                tab5.setEnabled(true);
                ((TextView)findViewById(R.id.tab1_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab2_text)).setTextColor(getResources().getColor(R.color.primary_color));
                ((TextView)findViewById(R.id.tab3_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab4_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab5_text)).setTextColor(Color.parseColor("#a2a2a2"));
                break;
            case 3:
                tab1.setEnabled(true);
                tab2.setEnabled(true);
                tab3.setEnabled(false);
                tab4.setEnabled(true);
                tab5.setEnabled(true);
                ((TextView)findViewById(R.id.tab1_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab2_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab3_text)).setTextColor(getResources().getColor(R.color.primary_color));
                ((TextView)findViewById(R.id.tab4_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab5_text)).setTextColor(Color.parseColor("#a2a2a2"));
                break;
            case 4:
                tab1.setEnabled(true);
                tab2.setEnabled(true);
                tab3.setEnabled(true);
                tab4.setEnabled(false);
                tab5.setEnabled(true);
                ((TextView)findViewById(R.id.tab1_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab2_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab3_text)).setTextColor(Color.parseColor("#a2a2a2"));
                ((TextView)findViewById(R.id.tab4_text)).setTextColor(getResources().getColor(R.color.primary_color));
                ((TextView)findViewById(R.id.tab5_text)).setTextColor(Color.parseColor("#a2a2a2"));
                break;
        }
    }

    /**
     * The first back press sets this flag and exitHandler clears it 1.5 s later; a back press
     * while it is set finishes the activity.
     */
    boolean exitFlag = false;
    Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitFlag = false;
        }
    };

    @Override
    public void onBackPressed() {
        if (exitFlag) {
            finish();
        } else {
            uiHelper.showMsg("再按一次返回退出");
            exitFlag = true;
            // Example: presses at 0 ms and 1000 ms finish the activity, while presses at 0 ms and
            // 2000 ms show the message twice.
            exitHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

    int pos = -1;

    @Override
    public void onEvent(int eventId, Object obj) {
        // Every event id is stored as a tab index with no range check and applied on the next
        // onResume.
        pos = eventId;
    }
}
