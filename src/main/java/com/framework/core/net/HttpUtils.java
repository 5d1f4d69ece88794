package com.framework.core.net;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求入口，每次请求创建并执行一个 HttpAsyncTask
 */
public class HttpUtils {

    private Context mContext;
    private HttpOptions ops;

    public HttpUtils(Context context, HttpOptions ops) {
        this.mContext = context;
        this.ops = ops;
    }

    /**
     * POST 请求
     *
     * @param url       地址
     * @param params    参数
     * @param requestId 请求编号，回调时原样返回
     */
    public void doPostRequest(String url, List<NameValuePair> params, int requestId) {
        new HttpAsyncTask(mContext, url, params, requestId, ops).execute();
    }

    /**
     * GET 请求
     *
     * @param url       地址
     * @param requestId 请求编号，回调时原样返回
     */
    public void doGetRequest(String url, int requestId) {
        new HttpAsyncTask(mContext, url, requestId, ops).execute();
    }
}
