/*
 * Collects a new delivery address and submits it. Tapping the area row posts request 10201; its
 * response fills a SelectAreaDialog with the province names, and the chosen province, city and
 * area are kept in fields and shown. Saving checks the name, phone, area and address in that
 * order, stopping at the first empty one, then posts request 10509. On that response the screen
 * shows a success message, sends an event to AddrManagerActivity and closes.
 */
package com.zenrotix.ebusiness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.net.NetUtils;
import com.zenrotix.ebusiness.widget.SelectAreaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**添加地址
 *
 */
public class AddAddrActivity extends ParentActivity{
     @ViewInject(R.id.name)
	 private EditText nameEt;
	 @ViewInject(R.id.phone)
	 private EditText phoneEt;
	 @ViewInject(R.id.phone1)
	 private EditText phone1Et;
	 @ViewInject(R.id.addr)
	 private EditText addrEt;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_addr);
	}

    @Override
    protected void setupView() {
		setupToolbar("新增地址", true);
    }

    @Override
	protected void setupData() {

	}

    /**
	 * 处理网络请求的返回
	 */
	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		if(10201 == requestId){
			// The "list" entry is cast without a check, so a response of another type fails here
			// with a ClassCastException.
			final ArrayList<Map<String,Object>> provinceList= (ArrayList<Map<String,Object>>) data.get("list");
			SelectAreaDialog pickAreaDialog = new SelectAreaDialog(mContext);
			pickAreaDialog.setDataList(provinceList);
			pickAreaDialog.setiSelectValue(new SelectAreaDialog.SelectValueInterfaceTime() {
				@Override
				public void selectAreaType(List<Map<String, Object>> returnList) {
                    logger.d(returnList);
                    // Only the first map of returnList is read; its provinceName, cityName and
                    // areaName keys fill the fields that doSave sends.
                    provinceName = (String) returnList.get(0).get("provinceName");
					cityName = (String) returnList.get(0).get("cityName");
					areaName = (String) returnList.get(0).get("areaName");
					((TextView) findViewById(R.id.area)).setText(provinceName + " " + cityName + " " + areaName);
				}
			});

			// Builds the display names in the same order as provinceList, each read from its
			// "name" key.
			String str[] = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				str[i] = (String) provinceList.get(i).get("name");
			}
			pickAreaDialog.init(str, null);
			pickAreaDialog.show();
		}
		if(10509 == requestId){
            uiHelper.showMsg("添加成功");
			// Event code 0 with no data tells AddrManagerActivity that an address was added.
			EventBus.createtInstance().sendEvent(AddrManagerActivity.class, 0, null);
			finish();
		}
	}

	/**
	 * These stay empty until an area is picked, which is how doSave detects that no area was
	 * chosen.
	 */
	String provinceName ="";
	String cityName = "";
	String areaName ="";
	@OnClick(R.id.save)
	public void doSave(View view) {
		String name = nameEt.getText().toString();
		String phone = phoneEt.getText().toString();
		String bzPhone = phone1Et.getText().toString();
		String addr = addrEt.getText().toString();
		if(TextUtils.isEmpty(name)){
            uiHelper.showMsg("姓名不能为空");
			return;
		}
		if(TextUtils.isEmpty(phone)){
            uiHelper.showMsg("电话不能为空");
			return;
		}
		// Only provinceName is checked for the area; city and area are taken as filled by the same
		// pick.
		if(TextUtils.isEmpty(provinceName)){
			uiHelper.showMsg("地区不能为空");
			return;
		}
		if(TextUtils.isEmpty(addr)){
            uiHelper.showMsg("地址不能为空");
			return;
		}

        uiHelper.doPost(NetUtils.obtainTXN10509Params(name, phone,addr,provinceName,cityName,areaName), true);
	}

	@OnClick(R.id.changeArea)
	public void doSelectArea(View view) {
        uiHelper.doPost(NetUtils.obtainTXN10201Params("PCA", ""), true);
	}
}
