/*
 * Runs one HTTP GET or POST off the main thread and reports the outcome to a UI Handler as a
 * Message, optionally serving and saving responses through the SQLite cache in DBUtils. The
 * request address with its parameters, built in the constructor, serves as the cache key.
 * onPreExecute runs on the main thread and may deliver a cached body at once; in cache-by-update
 * mode it also decides whether the network is used at all. doInBackground fetches the body through
 * HttpConnection, and onPostExecute sorts the result into data, empty, timeout or connect error,
 * sends the matching message and stores bodies that succeeded. Message what is 0 for data, 1 for
 * request error, 2 for timeout and 3 for connect error; arg1 carries requestId, and arg2 is 1 only
 * for a cached body.
 */
package com.framework.core.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.framework.core.encrypt.Certificate;
import com.framework.core.log.MyLogger;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Http请求封装类，Android网络请求一般都是异步方式，耗时操作在后台线程进行 设计初衷，统一请求方式，请求类型，请求中弹出提示信息
 *
 *
 */
public class HttpAsyncTask extends AsyncTask {

    private MyLogger logger = MyLogger.getLogger("HttpAsyncTask");
    private String mUrl;
    private List<NameValuePair> mParams;
    private Context mContext;
    /**
     * Passed as arg1 of every Message so that one handler can tell requests apart.
     */
    private int requestId = -1;// 用户uihandler处理区分不同请求的id
    private String mPortal;//接口地址,缓存使用

    /**
     * Set by cancelTask; it only stops data messages (what 0) from being sent, while error
     * messages and the network call itself are unaffected.
     */
    private boolean isCanceled = false;
    /**
     * Cleared in onPreExecute when cache-by-update mode finds a fresh entry; doInBackground and
     * onPostExecute then skip the network and all reporting.
     */
    private boolean isRequest = true;//当前操作是否发起网络请求

    private HttpOptions ops;

    // 无参get方式
    public HttpAsyncTask(Context context, String url, int requestId, HttpOptions options) {
        this.mContext = context;
        this.mUrl = url;
        this.ops = options;
        this.requestId = requestId;
        // Without parameters the cache key is the URL itself.
        mPortal = mUrl;
    }

    // 有参数get,post方式
    public HttpAsyncTask(Context context, String url, List<NameValuePair> params, int requestId, HttpOptions options) {
        this.mContext = context;
        this.mUrl = url;
        this.mParams = params;
        this.ops = options;
        this.requestId = requestId;
        String tmpUrl = "";
        // params must be non-null here. Each pair's toString is joined with &, and the first & is
        // then removed; pairs a=1 and b=2 give url?a=1&b=2, while an empty list gives url? with
        // nothing after it. This key is not URL-encoded, unlike the GET address that
        // doInBackground sends.
        for (NameValuePair value : mParams) {
            tmpUrl += "&" + value.toString();
        }
        tmpUrl = tmpUrl.replaceFirst("&", "");
        mPortal = mUrl + "?" + tmpUrl;
    }


    @Override
    protected void onPreExecute() {
        //验证证书
        if (!Certificate.isAuthed) {
            Certificate.checkAuthorization();
        }

        logger.w("request url: " + mPortal);

        //如果当前请求 开启优先读取缓存 或者开启缓存检查 读取缓存
        if (ops.isCachePriority() || ops.isCacheByUpdate()) {
            // The cache is read here on the main thread, before the background work starts.
            HashMap<String, Object> cacheData = DBUtils.getInstance(mContext).queryHttpCacheByPortal(mPortal);
            if (cacheData != null && !TextUtils.isEmpty((String) cacheData.get("data"))) {
                if (ops.getUiHandler() != null && !isCanceled) {
                    //缓存更新机制下，判断是否发起网络请求
                    if (ops.isCacheByUpdate()) {
                        // Age check: with a cacheCycle of 60000 and an entry saved 45000 ms ago,
                        // 45000 < 60000, so the cached body is sent and no request is made; at
                        // 70000 ms the request goes ahead, and the return below skips sending the
                        // stale body.
                        long timeStamp = (Long) cacheData.get("timeStamp");
                        if (System.currentTimeMillis() - timeStamp < ops.getCacheCycle()) {
                            isRequest = false;
                        } else {
                            isRequest = true;
                            //缓存已经过期，且支持弹出进度
                            if (ops.isShowLoading()) {
                                ops.getLoadingEntity().showLoading();
                                ops.getLoadingEntity().setTask(this);
                            }
                            return;
                        }
                    }
                    // An arg2 of 1 marks a cached body; in cache-priority mode this goes out
                    // before the network result, which onPostExecute sends only if it differs.
                    Message message = Message.obtain(ops.getUiHandler(), 0, requestId, 1, cacheData.get("data"));
                    message.sendToTarget();
                }
            } else {
                //缓存数据不存在，且支持弹出进度
                if (ops.isShowLoading()) {
                    ops.getLoadingEntity().showLoading();
                    ops.getLoadingEntity().setTask(this);
                }
            }
        } else {//正常情况下，判断是否需要弹出加载框
            if (ops.isShowLoading()) {
                ops.getLoadingEntity().showLoading();
                ops.getLoadingEntity().setTask(this);
            }
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {//异步处理
        String result = "";
        // A fresh cache entry in cache-by-update mode skips the network, and onPostExecute ignores
        // the empty result.
        if (ops.isCacheByUpdate() && !isRequest) {
            result = "";
        } else {
            // Method 0 is GET and 1 is POST. Any other value leaves result as "", which
            // onPostExecute treats as a request error. A GET sends the params as the query.
            switch (ops.getMethod()) {
                case 0:// get
                    result = HttpConnection.getInstance().doGet(mParams == null ? mUrl
                            : mUrl + "?" + URLEncodedUtils.format(mParams, "UTF-8"));
                    break;
                case 1:// post
                    result = HttpConnection.getInstance().doPost(mUrl, mParams);
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);
        String result = (String) resultObj;
        if (ops.isCacheByUpdate()) {//缓存更新模式，未发起网络请求时不处理
            // Nothing was requested, so no message is sent, and the loading view is not dismissed
            // because this path never showed it.
            if (!isRequest) {
                return;
            }
        }
        logger.i("response data: " + result);
        if (ops.isCachePriority()) {//优先缓存机制
            // An empty result covers a non-200 status, a failed request, an empty URL or an
            // unknown method; the two checks below match the marker strings that HttpConnection
            // returns in place of a body.
            if (TextUtils.isEmpty(result) || result == null) {//请求错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "request error", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    // Error messages are sent whenever isReturnExceptionCode is set, even after
                    // cancelTask.
                    Message message = Message.obtain(ops.getUiHandler(), 1, requestId, 0, "");
                    message.sendToTarget();
                }
            } else if (HttpConnection.SOCKET_TIMEOUT_EXCEPTION.equals(result)) {//请求超时错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "request timeout", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    Message message = Message.obtain(ops.getUiHandler(), 2, requestId, 0, "");
                    message.sendToTarget();
                }
            } else if (HttpConnection.SOCKET_HOST_EXCEPTION.equals(result)) {//连接服务器错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "connect error", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    Message message = Message.obtain(ops.getUiHandler(), 3, requestId, 0, "");
                    message.sendToTarget();
                }
            } else {
                //请求成功,比较数据库数据是否一致，不一致则更新ui线程，已经缓存
                HashMap<String, Object> cacheData = DBUtils.getInstance(mContext).queryHttpCacheByPortal(mPortal);
                // Compares the new body with the stored one, so the UI hears again only when the
                // data differs from the cached copy sent in onPreExecute; the cache row is
                // rewritten either way, which refreshes its timeStamp.
                if (cacheData == null || !cacheData.get("data").equals(result)) {//值变化 更新ui
                    if (ops.getUiHandler() != null && !isCanceled) {
                        Message message = Message.obtain(ops.getUiHandler(), 0, requestId, 0, result);
                        message.sendToTarget();
                    }
                }
                //保存或更新缓存
                ContentValues contentValues = new ContentValues();
                contentValues.put("portal", mPortal);
                contentValues.put("data", result);
                contentValues.put("timeStamp", System.currentTimeMillis());
                DBUtils.getInstance(mContext).saveOrupdateHttpCache(mPortal, contentValues);
            }
        } else {//非优先缓存模式
            if (TextUtils.isEmpty(result) || result == null) {//请求错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "request error", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    Message message = Message.obtain(ops.getUiHandler(), 1, requestId, 0, "");
                    message.sendToTarget();
                }
            } else if (HttpConnection.SOCKET_TIMEOUT_EXCEPTION.equals(result)) {//请求超时错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "request timeout", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    Message message = Message.obtain(ops.getUiHandler(), 2, requestId, 0, "");
                    message.sendToTarget();
                }
            } else if (HttpConnection.SOCKET_HOST_EXCEPTION.equals(result)) {//连接服务器错误
                if (ops.isShowException()) {
                    Toast.makeText(mContext, "connect error", Toast.LENGTH_SHORT).show();
                }
                if (ops.isReturnExceptionCode()) {
                    Message message = Message.obtain(ops.getUiHandler(), 3, requestId, 0, "");
                    message.sendToTarget();
                }
            } else {
                // Outside cache-priority mode a body is cached only when it was delivered, so
                // nothing is stored when there is no handler or after cancelTask.
                if (ops.getUiHandler() != null && !isCanceled) {
                    Message message = Message.obtain(ops.getUiHandler(), 0, requestId, 0, result);
                    message.sendToTarget();
                    //保存或更新缓存
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("portal", mPortal);
                    contentValues.put("data", result);
                    contentValues.put("timeStamp", System.currentTimeMillis());
                    DBUtils.getInstance(mContext).saveOrupdateHttpCache(mPortal, contentValues);
                }

            }
        }
        // Runs after every outcome that reaches this point, errors included.
        if (ops.isShowLoading()) {
            ops.getLoadingEntity().dismissLoading();
        }
    }

    public void cancelTask() {
        // Only sets a flag; the background request keeps running to completion.
        isCanceled = true;
    }

}
