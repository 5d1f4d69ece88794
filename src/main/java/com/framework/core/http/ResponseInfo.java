package com.framework.core.http;

/**
 * 请求结果
 *
 * @param <T> 结果类型（下载时为保存的文件）
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
