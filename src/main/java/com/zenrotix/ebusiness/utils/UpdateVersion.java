/*
 * Downloads an APK from a URL into the download folder, shows its progress in a status-bar
 * notification and, once it is done, hands the file to the system installer. doUpdate checks that
 * external storage is mounted before calling update, whose callback runs onStart, then onLoading,
 * then onSuccess or onFailure. onStart creates the notification manager, the notification and the
 * pending intent that the later callbacks reuse. Every post uses id 0, so each one replaces the
 * last.
 */
package com.zenrotix.ebusiness.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.framework.core.HttpUtils;
import com.framework.core.base.ConstantStore;
import com.framework.core.exception.HttpException;
import com.framework.core.http.HttpHandler;
import com.framework.core.http.ResponseInfo;
import com.framework.core.http.callback.RequestCallBack;

import java.io.File;

/**
 * 文件更新工具类
 */
public class UpdateVersion {

    /**
     * 内容上下文
     */
    private Context mContext;

    /**
     * Shown as the notification title, followed by the size in megabytes while loading.
     */
    public String appName = "示例商城";


    private final static String APK_FILE = "ZH-EBusiness.apk";


    public UpdateVersion(Context c) {
        super();
        this.mContext = c;
    }


    /**
     * The target is the download folder and APK_FILE joined with no separator added, so the folder
     * string must already end with one.
     */
    public void doUpdate(String downurl) {

        if (isSDCARDMounted()) {
            update(downurl, ConstantStore.getInstance().getFileDownloadPath()
                    + APK_FILE);
        } else {
            Toast.makeText(mContext, "SD卡未找到或已损坏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set in onStart and read by each later callback, so onLoading, onSuccess and onFailure rely
     * on onStart having run first.
     */
    NotificationManager mNotificationManager;
    Notification notification;
    PendingIntent loadingIntent;


    /**
     * 下载安装包，并在通知栏显示下载进度
     *
     * @param target save path.
     */
    public void update(final String downloadUrl, String target) {
        HttpUtils http = new HttpUtils();
        // The handler that download returns is kept in httpHandler.
        httpHandler = http.download(downloadUrl, target, false, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                mNotificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                long when = System.currentTimeMillis();
                loadingIntent = PendingIntent.getActivity(mContext, 0,
                        new Intent(), 0);
                notification = new Notification(
                        android.R.drawable.stat_sys_download, "开始下载", when);
                // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the
                // download runs.
                notification.flags = Notification.FLAG_ONGOING_EVENT;
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Bytes are shifted to kilobytes, scaled to tenths of a megabyte, truncated and
                // divided by ten to keep one decimal: 5767168 bytes gives 5632, then 56320 / 1024
                // = 55.0, then 55 / 10 = 5.5.
                float size = (float) ((int) ((total >> 10) * 10 / 1024.0F)) / 10;
                CharSequence contentTitle = appName + " [" + size + "M]";
                // The division is done in double before scaling and truncation: 2883584 of 5767168
                // bytes gives 0.5 * 100 = 50.
                int newProgress = (int) ((double) current / (double) total * 100);
                CharSequence contentText = "正在下载，已完成" + "  " + newProgress
                        + "%";
                Notification.Builder.recoverBuilder(mContext, notification).setSmallIcon(notification.icon)
                        .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(loadingIntent).build();
                mNotificationManager.notify(0, notification);
            }

            @Override
            public void onSuccess(ResponseInfo<File> result) {
                // Replacing the flags drops the ongoing flag set in onStart, so the entry can now
                // be cleared.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.icon = android.R.drawable.stat_sys_download_done;
                CharSequence contentText = "下载完成";
                Notification.Builder.recoverBuilder(mContext, notification).setSmallIcon(notification.icon)
                        .setContentTitle(appName).setContentText(contentText).setContentIntent(loadingIntent).build();
                mNotificationManager.notify(0, notification);
                // The notification is cancelled right after it is posted, so id 0 leaves the
                // status bar before the installer opens.
                mNotificationManager.cancel(0);
                // The path is rebuilt the way doUpdate builds it rather than taken from target, so
                // an update called with another target still opens this fixed file.
                openFile(new File(ConstantStore.getInstance().getFileDownloadPath()
                        + APK_FILE));
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                Notification.Builder.recoverBuilder(mContext, notification).setSmallIcon(notification.icon)
                        .setContentTitle(appName).setContentText("下载失败").setContentIntent(loadingIntent).build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(0, notification);
            }
        });
    }


    HttpHandler httpHandler;


    public void openFile(File file) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity, because Android will
        // not start an activity from a plain context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // The package-archive MIME type on a file URI makes ACTION_VIEW resolve to the system
        // package installer.
        intent.setDataAndType(Uri.fromFile(file), type);
        mContext.startActivity(intent);
    }


    private boolean isSDCARDMounted() {
        // Only the writable MEDIA_MOUNTED state passes; a read-only mount or a missing card
        // returns false.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }
}
