/*
 * Keeps a process-wide registry of live pages. cxtList holds them by strong reference and is
 * changed directly by callers through getCxtList, while the current page is held only through a
 * weak reference. finishActivity and exitAppDalvik loop over a copy of the list, so an entry
 * removed while finishing does not disturb the loop.
 */
package com.framework.core.base;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：页面管理<br>
 * 说明：BaseActivity在init中加入列表、在onDestroy中移除
 */
public class Controller {

	private static Controller instance;

	private final List<Context> cxtList = new ArrayList<Context>();

	private WeakReference<Context> currentActivity;

	private Controller() {
	}

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/**
	 * 方法描述：当前存活的页面列表
	 */
	public List<Context> getCxtList() {
		// Returns the live list itself rather than a copy; callers add and remove entries directly
		// on it.
		return cxtList;
	}

	/**
	 * 方法描述：记录当前页面
	 */
	public void setCurrentActivity(Context ctx) {
		currentActivity = new WeakReference<Context>(ctx);
	}

	/**
	 * 方法描述：关闭该类的所有页面
	 */
	public void finishActivity(Class<?> cls) {
		for (Context ctx : new ArrayList<Context>(cxtList)) {
			// Matches the exact class only, so instances of its subclasses are left open. Each
			// entry is cast to Activity here.
			if (ctx.getClass() == cls && !((Activity) ctx).isFinishing()) {
				((Activity) ctx).finish();
			}
		}
	}

	/**
	 * 方法描述：关闭所有页面并结束进程
	 */
	public void exitAppDalvik() {
		for (Context ctx : new ArrayList<Context>(cxtList)) {
			if (ctx instanceof Activity) {
				((Activity) ctx).finish();
			}
		}
		// Kills the process right after asking every activity to finish, so their onDestroy
		// callbacks may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
