/*
 * Shows the app version and the service phone number, and lets the user check for updates or dial
 * that number. Tapping the update row posts request 10100 with the current version. setupResponse
 * opens a confirm dialog that starts a download from the returned URL when isUpdate is "true", and
 * otherwise reports that the app is already up to date.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.base.ConstantStore;
import com.framework.core.utils.DeviceUtils;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.utils.DownloadUtil;

import java.util.HashMap;

/**
 * 关于
 */
public class AboutActivity extends ParentActivity {
	@ViewInject(R.id.version)
	private TextView versionTv;
	@ViewInject(R.id.tel)
	private TextView telTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_about);
	}

    @Override
    protected void setupView() {
        setupToolbar("关于", true);
    }

    @Override
	protected void setupData() {
		// Prefixes the stored version with "v", so a version of 2.1 is shown as v2.1.
		versionTv.setText("v"+ConstantStore.getInstance().getVersion());
		telTv.setText(Constants.servicePhone);
	}

    @Override
    protected void sendRequest() {

    }

    /**
	 * 处理网络请求的返回
	 */
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		if (10100 == requestId) {
			String update = (String) data.get("isUpdate");
			final String url = (String) data.get("downloadUrl");
			// Comparing from the literal means a missing isUpdate value takes the else branch and
			// shows the up-to-date message.
			if ("true".equals(update)) {
				new MaterialDialog.Builder(this)
                        .content("检测到新版本，是否更新？")
                        .positiveText("更新")
                        .negativeText("取消")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The URL is captured as final so the button callback can use it
                                // after setupResponse returns.
                                DownloadUtil.startDownLoad(mContext, url);
                            }
                        })
                        .show();
			} else {
                uiHelper.showMsg("已是最新版本");
			}
		}
	}

	@OnClick(R.id.updateRll)
	public void doUpdate(View v) {
        uiHelper.doPost(NetUtils.obtainTXN10100Params(ConstantStore.getInstance().getVersion()), false);
	}
	
	@OnClick(R.id.telRll)
	public void doTel(View v){
		// Dials whatever the phone TextView shows, which setupData set to Constants.servicePhone.
		DeviceUtils.dialTo(mContext, telTv.getText().toString());
	}
}
