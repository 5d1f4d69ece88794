/*
 * Edits or deletes one saved delivery address, taken from the static list AddrManagerActivity last
 * loaded, using the index passed as this page's parameter. setupData fills the form and the
 * province, city and area fields from that entry. Tapping the area row requests region data (tag
 * 10201) and opens a SelectAreaDialog whose choice overwrites those three fields. Saving posts tag
 * 10512 and the delete menu posts tag 10510; on either response the manager page is sent event
 * code 0, which makes it reload its list, and this page closes.
 */
package com.zenrotix.ebusiness.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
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

public class AddrEditActivity extends ParentActivity {

    /**
     * The entry of AddrManagerActivity.addrList being edited; its pkAddress identifies the record
     * for save and delete, and its bz1 is sent back unchanged on save.
     */
    Map<String, Object> addr;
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

    /**
     * Seeded from the stored address in setupData; the area dialog replaces them.
     */
    String province = "";
    String city = "";
    String area = "";

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_addr);
    };

    @Override
    public void onClick(View v) {

    }

    public boolean onMenuItemClick(android.view.MenuItem item) {
        new MaterialDialog.Builder(this)
                .content("是否删除此地址信息？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Deletion is keyed only on pkAddress; the response with tag 10510 closes
                        // the page.
                        uiHelper.doPost(NetUtils.obtainTXN10510Params((String) addr.get("pkAddress")), true);
                    }
                })
                .show();
        return true;
    }

    protected void setupView() {
        setupToolbar("地址修改", R.menu.menu_delete, true);
    };

    protected void setupData() {
        // The parameter must be a decimal index string and addrList must already be loaded; a
        // non-numeric parameter makes Integer.valueOf throw NumberFormatException. For parameter
        // "2" this edits the third listed address.
        addr = AddrManagerActivity.addrList.get(Integer.valueOf(getParam()));
        nameEt.setText((String) addr.get("receiver"));
        phoneEt.setText((String) addr.get("tel"));
        addrEt.setText((String) addr.get("address"));
        province = (String) addr.get("province");
        city = (String) addr.get("city");
        area = (String) addr.get("area");
        // Shown as the three parts joined by single spaces, the same form the dialog callback
        // writes back.
        uiHelper.bindText(R.id.area, province + " " + city + " " + area);
    };


    @Override
    public void setupResponse(int requestTag, int serviceType, HashMap responseData) {
        if (10512 == requestTag) {
            uiHelper.showMsg("保存成功");
            // Event code 0 reaches AddrManagerActivity.onEvent, which requests the list again so
            // the change shows there.
            EventBus.createtInstance().sendEvent(AddrManagerActivity.class,
                    0, null);
            finish();
        }

        if (10510 == requestTag) {
            uiHelper.showMsg("删除成功");
            EventBus.createtInstance().sendEvent(AddrManagerActivity.class,
                    0, null);
            finish();
        }

        if (10201 == requestTag) {
            final ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) responseData.get("list");
            SelectAreaDialog selectAreaDialog = new SelectAreaDialog(mContext);
            selectAreaDialog.setDataList(list);
            selectAreaDialog.setiSelectValue(new SelectAreaDialog.SelectValueInterfaceTime() {
                @Override
                public void selectAreaType(List<Map<String, Object>> returnList) {
                    logger.d(returnList);
                    // Only the first entry of the dialog's result is read; these values then feed
                    // the next save.
                    province = (String) returnList.get(0).get("provinceName");
                    city = (String) returnList.get(0).get("cityName");
                    area = (String) returnList.get(0).get("areaName");
                    ((TextView) findViewById(R.id.area)).setText(province + " " + city + " " + area);
                }
            });

            // The dialog gets the display names in list order, alongside the full maps set above.
            String[] names = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                names[i] = (String) list.get(i).get("name");
            }
            selectAreaDialog.init(names, null);
            selectAreaDialog.show();
        }

    };

    @OnClick(R.id.save)
    public void doSave(View view) {
        String name = nameEt.getText().toString();
        String phone = phoneEt.getText().toString();
        phone1Et.getText().toString();
        String address = addrEt.getText().toString();

        // Checks run in order and only the first empty field is reported; the area check looks at
        // province only, so an empty city or area still passes.
        if (TextUtils.isEmpty(name)) {
            uiHelper.showMsg("姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            uiHelper.showMsg("电话不能为空");
        } else if (TextUtils.isEmpty(province)) {
            uiHelper.showMsg("地区不能为空");
        } else if (TextUtils.isEmpty(address)) {
            uiHelper.showMsg("地址不能为空");
        } else {
            // bz1 is passed through from the stored address, so saving an edit keeps its existing
            // flag.
            uiHelper.doPost(NetUtils.obtainTXN10512Params((String) this.addr.get("pkAddress"), name, phone, address, (String) this.addr.get("bz1"), province, city, area), true);
        }
    }

    @OnClick(R.id.area)
    public void doSelectArea(View view) {
        uiHelper.doPost(NetUtils.obtainTXN10201Params("PCA", ""), true);
    }


}
