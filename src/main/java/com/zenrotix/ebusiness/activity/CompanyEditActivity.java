/*
 * Edits one block of text, given as the page parameter, and saves it with tag 10504 from the
 * toolbar's save menu. Every response is treated as that save succeeding: it shows a message,
 * sends event code 0 to MyInfoActivity and closes the page.
 */
package com.zenrotix.ebusiness.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.HashMap;

public class CompanyEditActivity extends ParentActivity {

	@ViewInject(R.id.content)
	private EditText contentEt;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_edit);
	};

	@Override
	public void onClick(View v) {

	}

	public boolean onMenuItemClick(android.view.MenuItem item) {

		String content = contentEt.getText().toString();

		if (TextUtils.isEmpty(content)) {
			uiHelper.showMsg("内容不能为空");
		} else {
			// Only the fourth field carries the content; the first three are sent empty.
			uiHelper.doPost(NetUtils.obtainTXN10504Params("","","",content), true);
		}
		return true;
	}

	protected void setupView() {
		setupToolbar("编辑", R.menu.menu_save, true);
	};

	protected void setupData() {
		contentEt.setText(getParam());
		// The parameter must be non-null; the cursor is placed after its last character.
		contentEt.setSelection(getParam().length());
	};


	@Override
	public void setupResponse(int requestTag, int serviceType, HashMap responseData) {
		uiHelper.showMsg("修改成功");
		EventBus.createtInstance().sendEvent(MyInfoActivity.class,
				0, null);
		finish();
	};

}
