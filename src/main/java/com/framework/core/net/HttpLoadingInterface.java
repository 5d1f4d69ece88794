/*
 * Implemented by whatever shows progress UI; HttpOptions carries one as loadingEntity.
 */
package com.framework.core.net;

/**
 * 网络请求加载提示接口，HttpAsyncTask 在请求前后调用
 */
public interface HttpLoadingInterface {

    void showLoading();

    void dismissLoading();

    /**
     * 关联当前请求，便于取消
     */
    void setTask(HttpAsyncTask task);
}
