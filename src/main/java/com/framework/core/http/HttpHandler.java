/*
 * A Runnable that downloads url into a file on whatever thread runs it, with optional resume and
 * optional naming from the server's filename. It posts onStart first, then sends a GET, adding a
 * Range header when resuming, and checks the status. It streams the body to the file while posting
 * throttled progress, then posts a final progress update followed by onSuccess. A status other
 * than 200 or 206, or any exception, posts onFailure instead. Every callback goes through
 * mainHandler, so they run on the main thread in the order they were posted.
 */
package com.framework.core.http;

import android.os.Handler;
import android.os.Looper;

import com.framework.core.exception.HttpException;
import com.framework.core.http.callback.RequestCallBack;
import com.framework.core.net.HttpClientHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载任务：在工作线程中把 url 下载到目标文件，开始、进度和结果回调都投递到主线程
 */
public class HttpHandler implements Runnable {

    private static final long PROGRESS_INTERVAL = 300;// 进度回调最小间隔(ms)

    /**
     * Bound to the main looper explicitly, so callbacks reach the main thread even when this
     * object is created on a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<File> callBack;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        File file = new File(target);
        HttpGet get = new HttpGet(url);
        // 断点续传：从已有文件的长度开始
        long start = autoResume && file.exists() ? file.length() : 0;
        if (start > 0) {
            get.addHeader("Range", "bytes=" + start + "-");
        }
        try {
            HttpResponse response = HttpClientHelper.getHttpClient().execute(get);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Any status other than full content (200) or partial content (206) is a failure. The
            // body is consumed so the connection is released.
            if (status != 200 && status != 206) {
                if (entity != null) {
                    entity.consumeContent();
                }
                postFailure(new HttpException(response.getStatusLine().toString()));
                return;
            }
            if (status == 200) {
                // A 200 reply carries the whole file, so the offset is reset. The file is then
                // opened without append below and rewritten from the beginning.
                start = 0;// 服务器不支持续传时重新下载
            }
            if (autoRename) {
                Header disposition = response.getFirstHeader("Content-Disposition");
                if (disposition != null && disposition.getValue().contains("filename=")) {
                    // Takes the filename value, with or without quotes. For example, "attachment;
                    // filename=\"report.pdf\"" gives report.pdf, which is saved in the target's
                    // directory.
                    String name = disposition.getValue().replaceFirst(".*filename=\"?([^\";]*)\"?.*", "$1");
                    file = new File(file.getParentFile(), name);
                }
            }
            long length = entity.getContentLength();
            // An unknown length (-1) stays -1. Otherwise the total includes the resumed bytes:
            // start 1000 plus a 4000-byte body gives 5000.
            final long total = length < 0 ? -1 : start + length;
            long current = start;
            long lastPost = 0;
            InputStream in = entity.getContent();
            // Appends only when resuming with a 206 reply; otherwise any existing file is
            // truncated.
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    // lastPost starts at 0, so the first chunk always posts progress. After that
                    // there is at most one progress post every 300 ms.
                    if (now - lastPost >= PROGRESS_INTERVAL) {
                        lastPost = now;
                        postLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A final post so the last reported progress is the full count, even if the last chunk
            // fell inside the throttle window.
            postLoading(total, current);
            final ResponseInfo<File> info = new ResponseInfo<File>(file);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            // Aborts the request so its connection is released before the failure is posted.
            get.abort();
            postFailure(new HttpException(e));
        }
    }

    private void postLoading(final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void postFailure(final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
