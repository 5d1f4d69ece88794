package com.framework.core.http.callback;

import com.framework.core.exception.HttpException;
import com.framework.core.http.ResponseInfo;

/**
 * 请求回调，全部在主线程执行
 */
public abstract class RequestCallBack<T> {

    /**
     * 请求开始
     */
    public void onStart() {
    }

    /**
     * 进度
     *
     * @param total       总长度（未知时为 -1）
     * @param current     已完成长度
     * @param isUploading 是否上传
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
