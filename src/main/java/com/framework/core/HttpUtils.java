package com.framework.core;

import com.framework.core.http.HttpHandler;
import com.framework.core.http.callback.RequestCallBack;

import java.io.File;

/**
 * 文件下载工具
 */
public class HttpUtils {

    /**
     * 在后台线程下载文件，回调在主线程执行
     *
     * @param url        下载地址
     * @param target     保存路径
     * @param autoResume 目标文件已存在时是否断点续传
     * @param autoRename 是否按服务器返回的 Content-Disposition 文件名保存
     * @param callBack   回调
     * @return 下载任务
     */
    public HttpHandler download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler handler = new HttpHandler(url, target, autoResume, autoRename, callBack);
        new Thread(handler).start();
        return handler;
    }
}
