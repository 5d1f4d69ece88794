/*
 * Takes an invite code, posts it, and on the reply opens the goods list in invite mode with "1" as
 * the mode and the entered code as the extra parameter, which GoodsListActivity reads as its
 * inviteCode.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

/**
 * 邀请码输入页
 */
public class InviteCodeActivity extends ParentActivity {

	@ViewInject(R.id.inviteCode)
	private EditText inviteCodeEt;
	private String inviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_invite_code);
    }
    
	@Override
	protected void setupView() {
	}
	
	@Override
	protected void setupData() {
        setupToolbar("团购入口", true);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setupResponse(int method, int sign, HashMap data) {
		// Does not look at data; it forwards the code stored by doConfirm as is.
		uiHelper.accessNextPage(GoodsListActivity.class, "批发商", "1", inviteCode, true);
	}

    @OnClick(R.id.confirm)
    public void doConfirm(View v) {
    	// Stored in the field before posting because setupResponse forwards this value.
    	inviteCode = inviteCodeEt.getText().toString();

        if (TextUtils.isEmpty(inviteCode)) {
            uiHelper.showMsg("邀请码不能为空");
        } else {
            // 提交网络消息
            uiHelper.doPost(NetUtils.obtainTXN10204Params(inviteCode), true);
        }
    }

}
