/*
 * Sends user feedback. The submit button checks that the content is not empty, then posts it with
 * the phone number through obtainTXN10511Params. Any response reaching setupResponse is treated as
 * success, shown briefly, and closes the screen. Another button dials the service number from
 * Constants.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.frame.Constants;
import com.common.frame.parent.ParentActivity;
import com.framework.core.utils.DeviceUtils;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class FeedbackActivity extends ParentActivity {
    @ViewInject(R.id.phone)
    private EditText phoneEt;
    @ViewInject(R.id.content)
    private EditText contentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_feedback);
    }

    @Override
    protected void setupView() {
        setupToolbar("意见反馈", true);
    }

    @Override
    protected void setupData() {
    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        uiHelper.showMsg("提交成功");
        finish();
    }

    @OnClick(R.id.submit)
    public void doSubmit(View v) {
        String content = contentEt.getText().toString();
        String phone = phoneEt.getText().toString();

        // Only the content is checked, so an empty phone is sent as an empty string.
        if (TextUtils.isEmpty(content)) {
            uiHelper.showMsg("内容不能为空");
        } else {
            uiHelper.doPost(NetUtils.obtainTXN10511Params(content, phone), true);
        }
    }

    @OnClick(R.id.doTel)
    public void doTel(View v) {
        DeviceUtils.dialTo(mContext, Constants.servicePhone);
    }
}
