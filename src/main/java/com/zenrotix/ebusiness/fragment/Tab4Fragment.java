/*
 * Shows a user's picture, name and company from transaction 10506, and links a set of buttons to
 * other pages. sendRequest is empty, so the only request is posted from onResume, and the header
 * is reloaded every time the fragment comes back into view. setupResponse fills the three injected
 * views from keys in the response map. Each @OnClick method opens one activity and shares no state
 * with the others.
 */
package com.zenrotix.ebusiness.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.frame.parent.ParentFragment;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.activity.AboutActivity;
import com.zenrotix.ebusiness.activity.AddrManagerActivity;
import com.zenrotix.ebusiness.activity.FeedbackActivity;
import com.zenrotix.ebusiness.activity.MyInfoActivity;
import com.zenrotix.ebusiness.activity.SettingActivity;
import com.zenrotix.ebusiness.activity.WalletActivity;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class Tab4Fragment extends ParentFragment {

    @ViewInject(R.id.userPic)
    private ImageView userPicIv;

    @ViewInject(R.id.name)
    private TextView nameTv;

    @ViewInject(R.id.company)
    private TextView companyTv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = init(R.layout.fragment_tab4, container);
        return view;
    }


    @Override
    protected void sendRequest() {
    }

    @Override
    protected void setupView(View view) {
        setupStatusBar(view);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    protected void setupData() {

    }


    @Override
    public void setupResponse(int nTransType, int nStatus, HashMap response) {
        // Responses for any other transaction type are ignored.
        if (10506 == nTransType) {
            uiHelper.displayImageToCircle(userPicIv, (String) response.get("userPic"));
            // Falls back to userPhone when userName is missing or empty, so a user without a name
            // still shows an identifier.
            if (TextUtils.isEmpty((String) response.get("userName"))) {
                nameTv.setText((String) response.get("userPhone"));
            } else {
                nameTv.setText((String) response.get("userName"));
            }
            // A sex value of "1" shows ic_nan and "2" shows ic_nv to the right of the name. Any
            // other value leaves whatever drawable was already there.
            if ("1".equals(response.get("sex"))) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_nan);
                // setCompoundDrawables draws with the bounds as given, so they are set to the
                // drawable's minimum size first; with unset bounds the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameTv.setCompoundDrawables(null, null, drawable, null);
            } else if ("2".equals(response.get("sex"))) {
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_nv);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameTv.setCompoundDrawables(null, null, drawable, null);
            }
            // A missing companyName sets null text, which leaves the view empty.
            companyTv.setText((String) response.get("companyName"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts 10506 on each resume, so edits made in MyInfoActivity show up when the user
        // returns.
        uiHelper.doPost(NetUtils.obtainTXN10506Params(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each handler below opens one page; the view id in the annotation decides which button
     * triggers it.
     */
    @OnClick({R.id.btn_item})
    public void doUserInfo(View v) {
        uiHelper.accessNextPage(MyInfoActivity.class, false);
    }

    @OnClick({R.id.btn_item1})
    public void doItem1(View v) {
        uiHelper.accessNextPage(AddrManagerActivity.class, false);
    }

    @OnClick({R.id.btn_item2})
    public void doItem2(View v) {
        uiHelper.accessNextPage(FeedbackActivity.class, false);
    }

    @OnClick({R.id.btn_item3})
    public void doItem3(View v) {
        uiHelper.accessNextPage(SettingActivity.class, false);
    }

    @OnClick({R.id.btn_item4})
    public void doItem4(View v) {
        uiHelper.accessNextPage(AboutActivity.class, false);
    }

    @OnClick({R.id.btn_item5})
    public void doItem5(View v) {
        uiHelper.accessNextPage(WalletActivity.class, false);
    }
}
