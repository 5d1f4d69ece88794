/*
 * Shows the values the two earlier pages left in its static fields and requests their
 * verification. setupView hides rows for optional values that are empty. sendRequest posts one
 * identity request and, when travel info exists, a second travel request to the same URL.
 * preprocResponse matches each reply by request id and colours the matching result labels. Both
 * requests use one envelope: a JSON object with msgHead and msgBody, sent as the single form
 * parameter reqData.
 */
package com.common.frame.demo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.json.JsonParser;
import com.framework.core.view.annotation.ViewInject;
import com.zenrotix.ebusiness.R;
import com.zenrotix.ebusiness.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Demo3ResultActivity extends ParentActivity {
	/**
	 * Endpoint for both the identity and the travel requests.
	 */
	public static String validateUrl = "https://203.0.113.2:9890/validateapp/businessServlet";
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	
	Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			uiHelper.showMsg("menu click");
			return false;
		}
	};
	
	/**
	 * Static hand-off fields written by Demo3Activity and Demo3NextActivity. They start empty,
	 * with hanglv null, and keep their values across visits for as long as the process lives.
	 */
	public static String mobile = "";
	public static String pass1 = "";
	public static String pass2 = "";
	public static String name = "";
	public static String idCard = "";
	public static String bankCard = "";
	public static String bankCard1 = "";
	public static String bankCard2 = "";
	public static String bankCard3 = "";
	public static String xueli = "";
	public static Map<String, String> hanglv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_demo3_result);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void setupView() {
		setupToolbar("验证结果", true);
		
		// area1 to area5 belong to bankCard1, bankCard2, bankCard3, xueli and hanglv, and each row
		// stays visible only when its value was given.
		if(TextUtils.isEmpty(bankCard1)) {
			findViewById(R.id.area1).setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(bankCard2)) {
			findViewById(R.id.area2).setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(bankCard3)) {
			findViewById(R.id.area3).setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(xueli)) {
			findViewById(R.id.area4).setVisibility(View.GONE);
		}
		if(hanglv == null) {
			findViewById(R.id.area5).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void setupData() {
		super.setupData();
	}

	@Override
	protected void sendRequest() {
		Map<String, Object> msgHead = new HashMap<String, Object>();
		msgHead.put("txnCode", "100001");
		// reqSeq is "M" followed by the current time in milliseconds.
		msgHead.put("reqSeq", "M" + System.currentTimeMillis());
		msgHead.put("version", "1.0");
		
		Map<String, Object> msgBody = new HashMap<String, Object>();
		msgBody.put("mobileNo", mobile);
		msgBody.put("password", pass1);
		msgBody.put("repPwd", pass2);
		msgBody.put("username", name);
		msgBody.put("idNo", idCard);
		msgBody.put("cardNo", bankCard);
		msgBody.put("cardNo1", bankCard1);
		msgBody.put("cardNo2", bankCard2);
		msgBody.put("cardNo3", bankCard3);
		msgBody.put("acNo", xueli);
		
		Map<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("msgHead", msgHead);
		reqData.put("msgBody", msgBody);
		
		String json = JsonUtil.map2json(reqData);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqData", json));
		// The request id 100001 matches txnCode, and preprocResponse uses it to tell this reply
		// apart.
		uiHelper.doPost(validateUrl, params, 100001, true);
		
		// The travel request is sent right away without waiting for the first reply, so the two
		// responses can arrive in either order.
		if(hanglv != null) {
			travelInfoRequest();
		}
	}
	
	private void travelInfoRequest() {
		Map<String, Object> msgHead = new HashMap<String, Object>();
		msgHead.put("txnCode", "100101");
		msgHead.put("reqSeq", "M" + System.currentTimeMillis());
		msgHead.put("version", "1.0");
		
		Map<String, Object> msgBody = new HashMap<String, Object>();
		msgBody.put("custName", name);
		msgBody.put("custId", idCard);
		msgBody.put("beginDate", hanglv.get("beginDate"));
		msgBody.put("endDate", hanglv.get("endDate"));
		msgBody.put("orgCityName", hanglv.get("orgCityName"));
		msgBody.put("desCityName", hanglv.get("desCityName"));
		
		Map<String, Object> reqData = new HashMap<String, Object>();
		reqData.put("msgHead", msgHead);
		reqData.put("msgBody", msgBody);
		
		String json = JsonUtil.map2json(reqData);
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reqData", json));
		uiHelper.doPost(validateUrl, params, 100101, true);
	}

	@Override
	public void preprocResponse(int requestId, int dataType, String content) {
		// If the content does not decode to a map, only a format error message is shown and no
		// result label changes.
		HashMap<String, Object> map = JsonParser.decode(content);
		if (map == null) {
			uiHelper.showMsg("服务器返回数据格式有误！");
		} else {
			// 用户身份验证
			if((100001 == requestId)) {
				// Each *Res field of the reply drives one label, result1 to result7, through
				// checkStatus.
				Map<String, Object> msgBody = (Map<String, Object>) map.get("msgBody");
				checkStatus(R.id.result1, (String) msgBody.get("idNoRes"));
				checkStatus(R.id.result2, (String) msgBody.get("mobileNoRes"));
				checkStatus(R.id.result3, (String) msgBody.get("cardNoRes"));
				checkStatus(R.id.result4, (String) msgBody.get("cardNo1Res"));
				checkStatus(R.id.result5, (String) msgBody.get("cardNo2Res"));
				checkStatus(R.id.result6, (String) msgBody.get("cardNo3Res"));
				checkStatus(R.id.result7, (String) msgBody.get("acNoRes"));
			}
			// 出行信息查询
			if((100101 == requestId)) { 
				Map<String, Object> msgBody = (Map<String, Object>) map.get("msgBody");
				// Only the string "true" counts as success. Any other value, including a missing
				// field, shows failure in red.
				if("true".equals(msgBody.get("travelInfo"))) {
					((TextView)findViewById(R.id.result8)).setTextColor(Color.parseColor("#30d395"));
					((TextView)findViewById(R.id.result8)).setText("验证成功");
				} else {
					((TextView)findViewById(R.id.result8)).setTextColor(Color.parseColor("#ff0000"));
					((TextView)findViewById(R.id.result8)).setText("验证失败");
				}
			}
		}
	}
	
	/**
	 * Maps a status code to label text and colour. "1" gives success in green; "2", "3" and "4"
	 * give failure, cannot verify and format error in red; an empty string gives not verified in
	 * red. A null or any other value matches no branch and leaves the label unchanged.
	 */
	private void checkStatus(int resId, String status) {
		if("4".equals(status)) {
			((TextView)findViewById(resId)).setTextColor(Color.parseColor("#ff0000"));
			((TextView)findViewById(resId)).setText("格式错误");
		}
		if("3".equals(status)) {
			((TextView)findViewById(resId)).setTextColor(Color.parseColor("#ff0000"));
			((TextView)findViewById(resId)).setText("无法验证");
		}
		if("2".equals(status)) {
			((TextView)findViewById(resId)).setTextColor(Color.parseColor("#ff0000"));
			((TextView)findViewById(resId)).setText("验证失败");
		}
		if("1".equals(status)) {
			((TextView)findViewById(resId)).setTextColor(Color.parseColor("#30d395"));
			((TextView)findViewById(resId)).setText("验证成功");
		}
		if("".equals(status)) {
			((TextView)findViewById(resId)).setTextColor(Color.parseColor("#ff0000"));
			((TextView)findViewById(resId)).setText("未验证");
		}
	}

	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		super.setupResponse(requestId, dataType, data);
	}
}
