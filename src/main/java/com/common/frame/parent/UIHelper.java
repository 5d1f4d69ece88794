/*
 * Gives screens shared helpers around one Context and one ResponseHandler: starting other screens
 * with string or list extras, toasts, reading and writing the "sp_base" preferences file, filling
 * TextViews, showing images through the shared ImageLoader with square or round placeholders, and
 * sending HTTP requests. Each request builds an HttpUtils with one of three HttpOptions, and all
 * three point at requestHandler. Replies therefore come back as Messages, which the handler routes
 * to preprocResponse on success or to doError otherwise. The extra keys written here are the same
 * strings BaseActivity reads back.
 */
package com.common.frame.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.frame.R;
import com.common.frame.activity.ImagePreviewActivity;
import com.framework.core.base.ConstantStore;
import com.framework.core.base.ResponseHandler;
import com.framework.core.net.HttpOptions;
import com.framework.core.net.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenrotix.ebusiness.net.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 功能：常用方法封装
 * 
 */
public class UIHelper {

	/**
	 * Used for intents, toasts, preferences, dialogs and HttpUtils; the methods that finish the
	 * screen or call findViewById without a parent cast it to Activity, so those need an Activity
	 * here.
	 */
	private Context mContext;
	/**
	 * Receives every reply that requestHandler routes; it is assigned after the handler is built,
	 * which works because the handler only reads it when a message arrives.
	 */
	private ResponseHandler mRespHandler;
	// 网络访问
	protected HttpOptions defaultHttpOps, hideHttpOps, getHttpOps;

	/**
	 * rectOps uses a corner radius of 0 and circleOps a radius of 1000 pixels, so any image up to
	 * 2000 pixels on its shorter side is rounded into a circle or oval; both cache in memory and
	 * on disk and decode as RGB_565.
	 */
	protected DisplayImageOptions rectOps, circleOps;

	/**
	 * Shared singleton that BaseApplication.initImageLoader configures; it must be initialized
	 * before any display call here.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Extra keys written by accessNextPage; BaseActivity declares the same strings and reads them
	 * in getParam, getWparam and getDwparam, so both sides must change together.
	 */
	protected final String STRING_PARAM = "string_param";
	protected final String STRING_WPARAM = "string_wparam";
	protected final String STRING_DWPARAM = "string_dwparam";

	public UIHelper(Context ctx, ResponseHandler respHandler) {
		// 公共默认图片(矩形)
		rectOps = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_rect_loading)
				.showImageOnFail(R.drawable.bg_rect_loading)
				.showImageOnLoading(R.drawable.bg_rect_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0))
				.build();

		// 公共默认图片(圆形)
		circleOps = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_circle_loading)
				.showImageOnFail(R.drawable.bg_circle_loading)
				.showImageOnLoading(R.drawable.bg_circle_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(1000))
				.build();

		// new Handler() binds to the Looper of the thread running the constructor, so UIHelper has
		// to be built on the main thread for replies to be handled there.
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 如果是网络请求成功消息，则准备消息数据后回调接收方法
				if (msg.what == 0) {
					String data = msg.obj.toString();
					// 接收到有效数据，进行消息分配
					if (!TextUtils.isEmpty(data)) {
						// Outside debug mode any exception thrown while handling a reply is
						// printed and swallowed so the screen keeps running; in debug mode it
						// propagates and crashes, which makes it visible.
						if (!ConstantStore.getInstance().isDebugMode()) {
							// 向接收方法传递请求实名ID、编号、返回数据
							try {
								mRespHandler.preprocResponse(msg.arg1,
										msg.arg2, data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// 向接收方法传递请求实名ID、编号、返回数据
							mRespHandler.preprocResponse(msg.arg1, msg.arg2,
									data);
						}
					}
				} else {
					// Any nonzero what is treated as an error code and forwarded as is.
					mRespHandler.doError(msg.what);
				}
			}
		};
		// These assignments must precede the builders below, since the ProgressDialog instances
		// are created from mContext.
		mContext = ctx;
		mRespHandler = respHandler;
		// 默认请求(POST)
		defaultHttpOps = new HttpOptions.Builder()
				.uiHandler(requestHandler)
				.requestMethod(1)
				.loadingEntity(new ProgressDialog(mContext))
				.showLoading(true).build();
		// 隐式请求(POST)
		hideHttpOps = new HttpOptions.Builder()
				.uiHandler(requestHandler)
				.requestMethod(1)
				.build();
		// get请求
		getHttpOps = new HttpOptions.Builder()
				.uiHandler(requestHandler)
				.requestMethod(0)
				.loadingEntity(new ProgressDialog(mContext))
				.showLoading(false).build();
	}

	/**
	 * Assigned in the constructor; all three HttpOptions share this one instance.
	 */
	protected Handler requestHandler;

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name, boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		// REORDER_TO_FRONT moves an already running instance of the target to the front instead of
		// creating a new one; its new extras then arrive through onNewIntent, and getIntent keeps
		// returning the earlier intent unless setIntent is called.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		mContext.startActivity(intent);
		// finish runs after startActivity so the next screen is already requested; mContext must
		// be an Activity when finishFlg is true or the cast throws ClassCastException.
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param param
	 *            传递的参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name, String param, boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// A null param is stored as a null extra, and the receiver's getString then returns null.
		intent.putExtra(STRING_PARAM, param);
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param param
	 *            传递的参数
	 * @param wparam
	 *            传递的第二个参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name, String param, String wparam,
			boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(STRING_PARAM, param);
		intent.putExtra(STRING_WPARAM, wparam);
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param param
	 *            传递的参数
	 * @param wparam
	 *            传递的第二个参数
	 * @param dwparam
	 *            传递的第三个参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name, String param, String wparam,
			String dwparam, boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(STRING_PARAM, param);
		intent.putExtra(STRING_WPARAM, wparam);
		intent.putExtra(STRING_DWPARAM, dwparam);
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param map
	 *            传递的Map参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name, Map<String, Object> map,
			boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Each entry becomes its own extra under its map key, readable with
		// BaseActivity.getParamFromMap; every value must be a String (or null) or the cast throws
		// ClassCastException.
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = (String) map.get(key);
			intent.putExtra(key, value);
		}
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param list
	 *            传递的List参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name,
			ArrayList<Map<String, Object>> list, boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Goes through the Serializable overload under the key "list", so every value inside the
		// maps must itself be serializable.
		intent.putExtra("list", list);
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：跳转到指定页面
	 * 
	 * @param name
	 *            新页面类名
	 * @param list
	 *            传递的List参数
	 * @param param
	 *            传递的参数
	 * @param finishFlg
	 *            在转跳时是否需要销毁当前页面
	 */
	public void accessNextPage(Class<?> name,
			ArrayList<Map<String, Object>> list, String param,
			boolean finishFlg) {
		Intent intent = new Intent(mContext, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("list", list);
		intent.putExtra(STRING_PARAM, param);
		mContext.startActivity(intent);
		if (finishFlg) {
			((Activity) mContext).finish();
		}
	}

	/**
	 * 方法描述：显示提示内容
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showMsg(String msg) {
		Toast.makeText(mContext, msg, 2000).show();
	}

	/**
	 * 方法描述：显示提示内容
	 * 
	 * @param msg
	 *            提示内容
	 */
	public void showMsg(int msg) {
		Toast.makeText(mContext, msg, 2000).show();
	}

	/**
	 * 方法描述：将指定字符串写入到配置文件中
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            值
	 */
	public void putStringToSharePreference(String key, String value) {
		// commit writes synchronously on the calling thread into the same "sp_base" file that
		// BaseActivity.preferences opens.
		mContext.getSharedPreferences("sp_base",
				Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	/**
	 * 方法描述：根据指定键名获取值
	 * 
	 * @param key
	 *            键名
	 */
	public String getStringFromSharePreference(String key) {
		// Returns "" when the key has never been written.
		return mContext.getSharedPreferences("sp_base",
				Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 方法描述：为指定的TextView设定值
	 * 
	 * @param resId
	 *            资源ID
	 * @param text
	 *            要显示的文字内容
	 */
	public void bindText(int resId, String text) {
		// Searches the Activity's current content view, so setContentView must already have run;
		// an unknown id yields null and setText then throws NullPointerException.
		TextView tv = (TextView) ((Activity) mContext).findViewById(resId);
		tv.setText(text);
	}

	/**
	 * 方法描述：为指定的TextView设定值
	 * 
	 * @param view
	 *            父容器
	 * @param resId
	 *            资源ID
	 * @param text
	 *            要显示的文字内容
	 */
	public void bindText(View view, int resId, String text) {
		TextView tv = (TextView) view.findViewById(resId);
		tv.setText(text);
	}

	/**
	 * 方法描述：根据指定key获取指定string值
	 * 
	 * @param data
	 *            Map
	 * @param key
	 *            key
	 * @return value
	 */
	public String obtainStringValue(Map<String, Object> data, String key) {
		// Returns null for a missing key; a non-String value throws ClassCastException.
		return (String) data.get(key);
	}

	/**
	 * 方法描述：根据指定key获取指定List值
	 * 
	 * @param data
	 *            Map
	 * @param key
	 *            key
	 * @return value
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String, Object>> obtainArrayValue(
			Map<String, Object> data, String key) {
		// The cast is unchecked, so a value of another element shape is not caught here and fails
		// only when its elements are used.
		return (ArrayList<Map<String, Object>>) data.get(key);
	}

	/**
	 * 方法描述：让iv显示uri对应的矩形图片
	 * 
	 * @param iv
	 *            容器
	 * @param uri
	 *            图片路径
	 */
	public void displayImage(ImageView iv, String uri) {
		// A null or empty uri shows the rectangle placeholder from rectOps, which is also shown
		// while loading and on failure.
		imageLoader.displayImage(uri, iv, rectOps);
	}

	/**
	 * 方法描述：让iv显示uri对应的圆形图片
	 * 
	 * @param iv
	 *            容器
	 * @param uri
	 *            图片路径
	 */
	public void displayImageToCircle(ImageView iv, String uri) {
		imageLoader.displayImage(uri, iv, circleOps);
	}

	/**
	 * 方法描述：让iv显示uri对应的矩形图片
	 * 
	 * @param iv
	 *            容器
	 * @param uri
	 *            图片路径
	 * @param listener
	 *            监听器
	 */
	public void displayImage(ImageView iv, String uri,
			SimpleImageLoadingListener listener) {
		imageLoader.displayImage(uri, iv, rectOps, listener);
	}

	/**
	 * 方法描述：让iv显示uri对应的圆形图片
	 * 
	 * @param iv
	 *            容器
	 * @param uri
	 *            图片路径
	 * @param listener
	 *            监听器
	 */
	public void displayImageToCircle(ImageView iv, String uri,
			SimpleImageLoadingListener listener) {
		imageLoader.displayImage(uri, iv, circleOps, listener);
	}

	/**
	 * 方法描述：图片流浏览
	 * 
	 * @param imgList
	 *            图片路径列表
	 * @param currentIndex
	 *            当前要显示的图片Index
	 */
	public void previewImage(ArrayList<String> imgList, int currentIndex) {
		// The list and index are passed under "contentList" and "position"; the list goes in as
		// Serializable.
		Intent intent = new Intent(mContext, ImagePreviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle b = new Bundle();
		b.putSerializable("contentList", imgList);
		b.putInt("position", currentIndex);
		intent.putExtras(b);
		mContext.startActivity(intent);
	}

	/**
	 * 方法描述：访问后台数据，可关闭加载对话框
	 * 
	 * @param param
	 *            访问的参数(第一项的值作为交易码)
	 * @param graphFlg
	 *            是否需要显示加载对话框
	 */
	public void doPost(ArrayList<NameValuePair> param, boolean graphFlg) {
		// The first pair's value doubles as the transaction code: a list whose first value is
		// "1001" is posted to NetUtils.baseUrl with code 1001, and that pair is still sent as a
		// parameter. An empty list throws IndexOutOfBoundsException and a non-numeric value throws
		// NumberFormatException before any request starts.
		NameValuePair tcod = param.get(0);
		String txnCode = tcod.getValue();
		HttpUtils httpUtils = null;
		// true selects defaultHttpOps, which shows a ProgressDialog during the request; false
		// selects hideHttpOps, which has no loading entity.
		if (graphFlg) {
			httpUtils = new HttpUtils(mContext, defaultHttpOps);
		} else {
			httpUtils = new HttpUtils(mContext, hideHttpOps);
		}
		httpUtils.doPostRequest(NetUtils.baseUrl, param, Integer.valueOf(txnCode));
	}

	/**
	 * 方法描述：访问后台数据，可关闭加载对话框
	 * 
	 * @param param
	 *            访问的参数
	 * @param txnCode
	 *            交易码
	 * @param graphFlg
	 *            是否需要显示加载对话框
	 */
	public void doPost(ArrayList<NameValuePair> param, int txnCode,
			boolean graphFlg) {
		// Same as the first overload, but the code is given directly, so the list needs no leading
		// code pair.
		HttpUtils httpUtils = null;
		if (graphFlg) {
			httpUtils = new HttpUtils(mContext, defaultHttpOps);
		} else {
			httpUtils = new HttpUtils(mContext, hideHttpOps);
		}
		httpUtils.doPostRequest(NetUtils.baseUrl, param, txnCode);
	}

	/**
	 * 方法描述：访问后台数据，可关闭加载对话框
	 * 
	 * @param baseUrl
	 *            自定义路径
	 * @param param
	 *            访问的参数(第一项的值作为交易码)
	 * @param graphFlg
	 *            是否需要显示加载对话框
	 */
	public void doPost(String baseUrl, ArrayList<NameValuePair> param,
			boolean graphFlg) {
		// Same code extraction and error cases as the first overload, posting to the given baseUrl
		// instead of NetUtils.baseUrl.
		NameValuePair tcod = param.get(0);
		String txnCode = tcod.getValue();
		HttpUtils httpUtils = null;
		if (graphFlg) {
			httpUtils = new HttpUtils(mContext, defaultHttpOps);
		} else {
			httpUtils = new HttpUtils(mContext, hideHttpOps);
		}
		httpUtils.doPostRequest(baseUrl, param, Integer.valueOf(txnCode));
	}

	/**
	 * 方法描述：访问后台数据，可关闭加载对话框
	 * 
	 * @param baseUrl
	 *            自定义路径
	 * @param param
	 *            访问的参数
	 * @param txnCode
	 *            交易码
	 * @param graphFlg
	 *            是否需要显示加载对话框
	 */
	public void doPost(String baseUrl, ArrayList<NameValuePair> param,
			int txnCode, boolean graphFlg) {
		HttpUtils httpUtils = null;
		if (graphFlg) {
			httpUtils = new HttpUtils(mContext, defaultHttpOps);
		} else {
			httpUtils = new HttpUtils(mContext, hideHttpOps);
		}
		httpUtils.doPostRequest(baseUrl, param, txnCode);
	}

	/**
	 * 方法描述：以GET方式访问后台数据
	 * 
	 * @param key
	 *            URL
	 * 
	 * @param txnCode
	 *            交易码
	 */
	public void doGet(String key, int txnCode) {
		// getHttpOps uses method 0 and showLoading(false), so no dialog is shown; key is passed to
		// doGetRequest as the URL.
		HttpUtils httpUtils = new HttpUtils(mContext, getHttpOps);
		httpUtils.doGetRequest(key, txnCode);
	}
}
