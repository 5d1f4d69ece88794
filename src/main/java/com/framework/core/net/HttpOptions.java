/*
 * Holds request settings that are read only through getters. The Builder collects the handler,
 * method, loading entity and showLoading flag, and build copies them into a new HttpOptions. No
 * code here sets the cache and exception fields, so their getters return the defaults declared
 * below.
 */
package com.framework.core.net;

import android.os.Handler;

/**
 * 网络请求选项，通过 Builder 创建
 * 默认：GET、无加载框、不使用缓存、失败时不弹提示但把错误码(1/2/3)发给 uiHandler
 */
public class HttpOptions {

    /**
     * Handler that results go to; null unless the builder set one.
     */
    private Handler uiHandler;
    private int method = 0;// 0 get, 1 post
    private HttpLoadingInterface loadingEntity;
    private boolean showLoading = false;
    private boolean cachePriority = false;// 优先读取缓存
    private boolean cacheByUpdate = false;// 缓存周期内不发起请求
    private long cacheCycle = 0;// 缓存周期(ms)
    private boolean showException = false;// 请求失败时弹出提示
    private boolean returnExceptionCode = true;// 请求失败时把错误码发给 uiHandler

    /**
     * Copies only four values, so changing a builder after build does not affect options already
     * built.
     */
    private HttpOptions(Builder builder) {
        this.uiHandler = builder.uiHandler;
        this.method = builder.method;
        this.loadingEntity = builder.loadingEntity;
        this.showLoading = builder.showLoading;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public int getMethod() {
        return method;
    }

    public HttpLoadingInterface getLoadingEntity() {
        return loadingEntity;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isCachePriority() {
        return cachePriority;
    }

    public boolean isCacheByUpdate() {
        return cacheByUpdate;
    }

    public long getCacheCycle() {
        return cacheCycle;
    }

    public boolean isShowException() {
        return showException;
    }

    public boolean isReturnExceptionCode() {
        return returnExceptionCode;
    }

    /**
     * Setters store values as given and return this for chaining. build can be called more than
     * once; each call makes a separate options object.
     */
    public static class Builder {
        private Handler uiHandler;
        private int method = 0;
        private HttpLoadingInterface loadingEntity;
        private boolean showLoading = false;

        /**
         * 接收结果的 Handler：what 0 成功，1/2/3 失败
         */
        public Builder uiHandler(Handler uiHandler) {
            this.uiHandler = uiHandler;
            return this;
        }

        /**
         * @param method 0 GET, 1 POST
         */
        public Builder requestMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder loadingEntity(HttpLoadingInterface loadingEntity) {
            this.loadingEntity = loadingEntity;
            return this;
        }

        /**
         * 为 true 时必须同时设置 loadingEntity
         */
        public Builder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public HttpOptions build() {
            return new HttpOptions(this);
        }
    }
}
