package com.framework.core.encrypt;

import android.content.Context;

/**
 * 功能：框架授权检查<br>
 * 说明：BaseApplication.init 最先调用 certificate(ctx)；之后页面与网络请求通过 checkCertification /
 * checkAuthorization 确认框架已由 AndroidManifest 中声明的 Application 初始化。不生成也不保存任何密钥，不访问网络。
 */
public class Certificate {

	/** certificate(ctx) 运行后为 true */
	public static boolean isAuthed = false;

	private static Context appContext;

	private Certificate() {
	}

	/**
	 * 方法描述：记录应用上下文，标记已授权
	 */
	public static void certificate(Context ctx) {
		appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		isAuthed = true;
	}

	/**
	 * 方法描述：检查框架是否已初始化，未初始化时抛出 IllegalStateException
	 */
	public static void checkCertification() {
		if (appContext == null) {
			throw new IllegalStateException(
					"框架未初始化：请在AndroidManifest.xml中声明继承BaseApplication的Application类 "
							+ "(the BaseApplication subclass must be declared in AndroidManifest.xml)");
		}
	}

	/**
	 * 方法描述：检查授权，与 checkCertification 相同
	 */
	public static void checkAuthorization() {
		checkCertification();
	}
}
