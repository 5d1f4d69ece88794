/*
 * Base fragment whose subclasses call init from onCreateView with a layout id and container. init
 * inflates the layout without attaching it and injects annotated views. It then calls setupView
 * with the root, setupData and sendRequest, and returns the root for the framework to use. The
 * lifecycle overrides only log; unlike BaseActivity, nothing here registers with EventBus or adds
 * to the Controller's context list.
 */
package com.framework.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.framework.core.ViewUtils;
import com.framework.core.event.recever.EventReceiver;
import com.framework.core.log.MyLogger;

/**
 * 功能：Fragment基础类,可以代替Activity来作为容器使用<br>
 * 说明：继承该类后，页面即可简单使用控件绑定,网络访问,消息推送
 * 
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		EventReceiver, ResponseHandler {
	/**
	 * The host activity, set by init and null before it runs.
	 */
	protected Context mContext;
	protected MyLogger logger = MyLogger.getLogger();
	protected View mContainerView;

	protected Controller mController = null;

	protected final String STRING_PARAM = "string_param";
	protected final String STRING_WPARAM = "string_wparam";
	protected final String STRING_DWPARAM = "string_dwparam";



	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.d("--onCreate ---Current Fragment ==" + this);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		logger.d("--onAttach ---Current Fragment ==" + this);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		logger.d("--onDestroy ---Current Fragment ==" + this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		logger.d("--onDestroyView ---Current Fragment ==" + this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		logger.d("--onDetach ---Current Fragment ==" + this);
		super.onDetach();
	}

	@Override
	public void onPause() {
		logger.d("--onPause ---Current Fragment ==" + this);
		super.onPause();

	}

	@Override
	public void onResume() {
		logger.d("--onResume ---Current Fragment ==" + this);
		super.onResume();
	}

	/**
	 * 方法描述：初始化界面元素
	 */
	protected View init(int layoutId, ViewGroup container) {
		// getActivity is null while the fragment is detached, so init must run while attached, as
		// it is during onCreateView.
		mContext = getActivity();

		mController = Controller.getInstance();
		// Sets the soft input mode on the host's whole window, so it applies to every view in that
		// activity.
		this.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 初始化界面
		mContainerView = LayoutInflater.from(mContext).inflate(layoutId,
				container, false);
		// 绑定注解映射
		ViewUtils.inject(this, mContainerView);
		// 设置页面元素
		setupView(mContainerView);
		// 绑定数据
		setupData();
		// 请求数据
		sendRequest();
		// Inflated with attachToRoot false, so the container only supplies layout params and the
		// framework adds the returned view itself.
		return mContainerView;
	}

	/**
	 * 方法描述：执行访问后台
	 */
	protected abstract void sendRequest();

	/**
	 * 方法描述：设置完数据后，布置执行指令
	 */
	protected abstract void setupData();

	/**
	 * 方法描述：定制界面元素初始化
	 */
	protected abstract void setupView(View parent);

	/**
	 * 方法描述：刷新页面
	 */
	protected abstract void doRefresh();

}
