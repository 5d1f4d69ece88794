/*
 * Collects a trip (departure city, arrival city, begin and end date) and hands it back to
 * Demo3NextActivity. Each date button opens a date picker preset to today. Its callback shows the
 * date on the button and stores it as a yyyyMMdd string in beginDate or endDate. On next all four
 * values are required; the map is then sent over the event bus addressed to Demo3NextActivity, and
 * this page finishes.
 */
package com.common.frame.demo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.zenrotix.ebusiness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Demo3TravelInfoActivity extends ParentActivity {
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
	 * Scratch date parts shared by both pickers and their callbacks. Each use overwrites them, so
	 * they carry nothing from one tap to the next.
	 */
	private int mYear, mMonth, mDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_demo3_travel_info);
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
		setupToolbar("航旅信息", true);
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
		super.sendRequest();
	}

	@Override
	public void setupResponse(int requestId, int dataType, HashMap data) {
		super.setupResponse(requestId, dataType, data);
	}
	
	@OnClick(R.id.beginDate)
	public void doBeginDate(View view) {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, as DatePickerDialog expects, so the picker opens on
		// today's date.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, setDateCallBack, mYear, mMonth, mDay).show();
	}
	
	@OnClick(R.id.endDate)
	public void doEndDate(View view) {
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, setDateCallBack1, mYear, mMonth, mDay).show();
	}
	
	@OnClick(R.id.next)
	public void doNext(View view) {
		String orgCityName = ((EditText)findViewById(R.id.orgCityName)).getText().toString();
		String desCityName = ((EditText)findViewById(R.id.desCityName)).getText().toString();
		
		if(TextUtils.isEmpty(orgCityName)) {
			uiHelper.showMsg("请输入出发城市");
			return;
		}
		
		if(TextUtils.isEmpty(desCityName)) {
			uiHelper.showMsg("请输入到达城市");
			return;
		}
		
		// beginDate and endDate start as "" and stay so until a date is picked and parsed, so
		// these checks block going on without both dates.
		if(TextUtils.isEmpty(beginDate)) {
			uiHelper.showMsg("请选择开始时间");
			return;
		}
		
		if(TextUtils.isEmpty(endDate)) {
			uiHelper.showMsg("请选择结束时间");
			return;
		}
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("orgCityName", orgCityName);
		data.put("desCityName", desCityName);
		data.put("beginDate", beginDate);
		data.put("endDate", endDate);
		
		// The map keys match what Demo3NextActivity.onEvent reads, and finish() closes this page
		// so the user lands back there.
		EventBus.createtInstance().sendEvent(Demo3NextActivity.class, 0, data);
		finish();
	}
	
	private String beginDate = "";
	private String endDate = "";

	private DatePickerDialog.OnDateSetListener setDateCallBack = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// monthOfYear is zero-based, so one is added for display. Example: month index 2 and
			// day 5 show as year-3-5 and are stored as the year followed by 0305.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

			String date = mYear + "-" + mMonth + "-" + mDay;
			((TextView) findViewById(R.id.beginDate)).setText(date);
			
			String destineDate = mYear + "." + mMonth + "." + mDay;
			// Parsing the dotted text with yyyy.MM.dd and reformatting with yyyyMMdd pads month
			// and day to two digits. On a ParseException the stack trace is printed and beginDate
			// keeps its old value.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			try {
				beginDate = sdf1.format(sdf.parse(destineDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener setDateCallBack1 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// Same conversion as the begin-date callback, but it writes endDate and the endDate
			// button.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

			String date = mYear + "-" + mMonth + "-" + mDay;
			((TextView) findViewById(R.id.endDate)).setText(date);
			
			String destineDate = mYear + "." + mMonth + "." + mDay;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			try {
				endDate = sdf1.format(sdf.parse(destineDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
}
