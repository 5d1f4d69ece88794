/*
 * Lets the user edit one text value, prefilled from the page parameter, and submit it as the first
 * argument of a TXN10504 request when the toolbar save item is tapped. Any response counts as
 * success: a message is shown, MyInfoActivity is sent event 0 through the EventBus, and the page
 * closes.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class NickEditActivity extends ParentActivity {
    @ViewInject(R.id.content)
    private EditText contentEt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_edit);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only a fully empty string is rejected; text made of spaces passes TextUtils.isEmpty and
        // is sent as it is.
        String content = contentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            uiHelper.showMsg("内容不能为空");
        } else {
            uiHelper.doPost(NetUtils.obtainTXN10504Params(content, "", "", ""), true);
        }
        return true;
    }

    @Override
    protected void setupView() {
        setupToolbar("编辑", R.menu.menu_save, true);
    }

    @Override
    protected void setupData() {
        contentEt.setText(getParam());
        // Puts the cursor after the last character: a parameter of length 5 gives selection index
        // 5.
        contentEt.setSelection(getParam().length());
    }



    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        uiHelper.showMsg("修改成功");
        EventBus.createtInstance().sendEvent(MyInfoActivity.class, 0, null);
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}
