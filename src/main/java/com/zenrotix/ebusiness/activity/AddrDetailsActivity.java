/*
 * Shows one saved address read-only. The address is taken from AddrManagerActivity.addrList at the
 * index passed as the activity's parameter. It reuses the add-address layout with every field
 * disabled and adds a delete menu to the toolbar.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.util.HashMap;
import java.util.Map;

/**地址详情
 *
 */
public class AddrDetailsActivity extends ParentActivity {
	@ViewInject(R.id.name)
	private EditText nameEt;
	@ViewInject(R.id.phone)
	private EditText phoneEt;
	@ViewInject(R.id.phone1)
	private EditText phone1Et;
	@ViewInject(R.id.addr)
	private EditText addrEt;
	@ViewInject(R.id.save)
	private Button saveBtn;
	private int index = 0;
	Map<String, Object> addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_addr);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

	}

    @Override
    protected void setupView() {
        setupToolbar("地址详情", R.menu.menu_delete, true);
    }

    @Override
	protected void setupData() {
		// The parameter must be a numeric string: Integer.valueOf throws NumberFormatException
		// otherwise, and an index outside addrList makes get throw.
		index = Integer.valueOf(getParam());
		addr = AddrManagerActivity.addrList.get(index);
		nameEt.setEnabled(false);
		nameEt.setText((String) addr.get("receiver"));
		phoneEt.setEnabled(false);
		phoneEt.setText((String) addr.get("tel"));
		phone1Et.setEnabled(false);
		phone1Et.setText((String) addr.get("bzPhone"));
		addrEt.setEnabled(false);
		addrEt.setText((String) addr.get("address"));

	}

	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
        // Every response is treated as a finished delete, whatever its requestId.
        uiHelper.showMsg("删除成功");
		finish();
	}

	@OnClick(R.id.save)
	public void doSave(View view) {

	}
}
