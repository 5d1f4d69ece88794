/*
 * A list adapter base. For each position it builds either an empty-state view or an item view, and
 * it screens network replies the same way as ParentActivity, passing only rescode "0" maps to
 * setupResponse.
 */
package com.common.frame.parent;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.framework.core.base.BaseListAdapter;
import com.framework.core.json.JsonParser;
import com.zenrotix.ebusiness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ParentListAdapter extends BaseListAdapter {

    protected UIHelper uiHelper;

    public ParentListAdapter(Context context, ArrayList<Map<String, Object>> data) {
        super(context, data);
        // mContext comes from BaseListAdapter and is passed, together with this adapter, to the
        // helper used for messages.
        uiHelper = new UIHelper(mContext,this);
    }

    @Override
    protected View preInflateItemView(int position, View convertView,
                                      ArrayList<Map<String, Object>> newDataList) {
        View v = null;
        // When the base class's isEmpty flag is set, every position gets the empty view and
        // newDataList is not read.
        if (isEmpty) {
            v = inflateEmptyView(position, convertView);
        } else {
            Map<String, Object> item = newDataList.get(position);
            v = inflateItemView(position, convertView, item);
        }
        return v;
    }

    @Override
    protected View inflateItemView(int position, View convertView,
                                   Map<String, Object> item) {
        // Returns convertView unchanged, which may be null. Subclasses override it to bind item.
        return convertView;
    }

    @Override
    protected View inflateEmptyView(int position, View convertView) {
        // A new view is inflated on every call with no parent, and convertView is ignored.
        return mInflater.inflate(R.layout.frame_empty_adapter, null);
    }

    @Override
    public void doError(int retCode) {
    }

    @Override
    public void preprocResponse(int requestId, int retCode, String body) {
        // A null decode or a rescode other than "0" shows a message. Only "0" reaches
        // setupResponse.
        HashMap<String, Object> result = JsonParser.decode(body);
        if (null == result) {
            uiHelper.showMsg("服务器返回数据格式有误！");
        } else {
            String rescode = (String) result.get("rescode");
            if (!"0".equals(rescode)) {//返回码数据异常
                if (TextUtils.isEmpty((String) result.get("resdes"))) {
                    uiHelper.showMsg("接口异常,无错误描述");
                } else {
                    uiHelper.showMsg((String) result.get("resdes"));
                }
            } else {
                setupResponse(requestId, retCode, result);
            }
        }
    }

    public void setupResponse(int requestId, int retCode, HashMap result) {

    }

}
