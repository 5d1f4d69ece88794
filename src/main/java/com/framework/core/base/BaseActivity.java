/*
 * Base screen that subclasses extend to get event delivery, tracking in the Controller singleton,
 * and a fixed setup sequence. It registers with EventBus in onCreate and unregisters in onDestroy.
 * A subclass calls init from onCreate; init records the screen in the Controller's context list,
 * sets the content and then calls setupView, setupData and sendRequest in that order. The getter
 * methods read the string extras that UIHelper.accessNextPage writes.
 */
package com.framework.core.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.framework.core.ViewUtils;
import com.framework.core.encrypt.Certificate;
import com.framework.core.event.recever.EventBus;
import com.framework.core.event.recever.EventReceiver;
import com.framework.core.log.MyLogger;

/**
 * 功能：基础页面<br>
 * 说明：新页面继承当前类，实现对应方法后即可简单使用控件绑定,网络访问,消息推送
 * 
 */
public abstract class BaseActivity extends ActionBarActivity implements
		View.OnClickListener, EventReceiver, ResponseHandler {
	protected Context mContext;
	protected MyLogger logger = MyLogger.getLogger();
	/**
	 * Null until init runs; onResume and onDestroy dereference it, so a subclass that never calls
	 * init crashes at onResume.
	 */
	protected Controller mController = null;
	protected SharedPreferences preferences;

	protected final String STRING_PARAM = "string_param";
	protected final String STRING_WPARAM = "string_wparam";
	protected final String STRING_DWPARAM = "string_dwparam";

	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and unregistered in onDestroy, so each registration has
		// a matching removal.
		EventBus.createtInstance().register(this);
		super.onCreate(savedInstanceState);
		logger.d("--onCreate ---Current Activity ==" + this);
	}

	@Override
	protected void onPause() {
		logger.d("--onPause ---Current Activity ==" + this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		// On each resume this screen becomes the current activity again, so the Controller tracks
		// whichever screen was resumed last.
		logger.d("--onResume ---Current Activity ==" + this);
		// 设置当前页面
		mController.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		logger.d("--onDestroy ---Current Activity ==" + this);
		// Removes the entry that init added, keeping the Controller's list to screens not yet
		// destroyed.
		mController.getCxtList().remove(mContext);
		EventBus.createtInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * 方法描述：初始化界面元素,基类方法，页面继承此类后必须调用init()进行初始化
	 */
	protected void init(int layoutId) {
		Certificate.checkCertification();
		mContext = this;
		mController = Controller.getInstance();
		mController.getCxtList().add(mContext);
		mController.setCurrentActivity(mContext);
		// setContentView must come before ViewUtils.inject so that the annotated views exist when
		// they are looked up.
		setContentView(layoutId);
		// 绑定注解映射
		ViewUtils.inject(this);
		// 屏蔽系统键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 音量键调节音乐声音
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The hooks below run in a fixed order, so setupView can use injected views and
		// sendRequest can use what setupData prepared.
		preferences = getSharedPreferences("sp_base",
				Context.MODE_PRIVATE);
		// 设置页面元素
		setupView();
		// 绑定数据
		setupData();
		// 请求数据
		sendRequest();
	}

	/**
	 * 方法描述：初始化界面元素,基类方法，页面继承此类后必须调用init()进行初始化(纯代码化页面初始化)
	 */
	protected void init(View v) {
		// Unlike init(int), this variant skips ViewUtils.inject, the volume stream setting and
		// sendRequest.
		Certificate.checkCertification();
		mContext = this;
		mController = Controller.getInstance();
		mController.getCxtList().add(mContext);
		mController.setCurrentActivity(mContext);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come first, because Android rejects window feature
		// requests once content has been set.
		setContentView(v);
		// 屏蔽系统键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		preferences = getSharedPreferences("sp_base",
				Context.MODE_PRIVATE);
		// 设置页面元素
		setupView();
		// 绑定数据
		setupData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu shows only what a subclass adds.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		logger.d("onPrepareOptionsMenu------------->");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 方法描述：获取当前页面的默认参数
	 */
	protected String getParam() {
		// With no extras at all, getExtras returns null and the caught NullPointerException leaves
		// "" as the result; when extras exist but lack the key, getString returns null instead.
		String param = "";
		try {
			param = getIntent().getExtras().getString(STRING_PARAM);
		} catch (Exception e) {
			logger.e("param is null ---->");
		}
		return param;
	}

	/**
	 * 方法描述：获取当前页面的默认参数
	 */
	protected String getWparam() {
		String wparam = "";
		try {
			wparam = getIntent().getExtras().getString(STRING_WPARAM);
		} catch (Exception e) {
			logger.e("wparam is null ---->");
		}
		return wparam;
	}

	/**
	 * 方法描述：获取当前页面的默认参数
	 */
	protected String getDwparam() {
		String dwparam = "";
		try {
			dwparam = getIntent().getExtras().getString(STRING_DWPARAM);
		} catch (Exception e) {
			logger.e("dwparam is null ---->");
		}
		return dwparam;
	}

	/**
	 * 方法描述：根据键名获取指定的Param值
	 */
	protected String getParamFromMap(String key) {
		// Reads any single extra by name, such as those written by the Map overload of
		// UIHelper.accessNextPage, with the same "" or null results as getParam.
		String value = "";
		try {
			value = getIntent().getExtras().getString(key);
		} catch (Exception e) {
			logger.e("value is null which key is ---->" + value);
		}
		return value;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 方法描述：设置完数据后，布置执行指令
	 */
	protected abstract void setupData();

	/**
	 * 方法描述：定制页面元素初始化
	 */
	protected abstract void setupView();

	/**
	 * 方法描述：定制发送请求
	 */
	protected abstract void sendRequest();

	/**
	 * 方法描述：刷新页面
	 */
	protected abstract void doRefresh();

}
