/*
 * Uploads an image file and a video file, plus string fields, as one multipart POST. sendFile
 * builds the body on the caller's thread and posts it from a new thread through MyPostUploadImg.
 * The reply string goes back through a Handler message, with the caller's position in arg1.
 * MyPostUploadImg returns the body only on status 200, one of two sentinel strings for a timeout
 * or a failed host connection, and null otherwise. getFileSize reports a file's size in kilobytes,
 * rounded to two decimals.
 */
package com.common.frame.demo;

import android.os.Handler;
import android.os.Message;

import com.framework.core.http.client.multipart.MultipartEntity;
import com.framework.core.http.client.multipart.content.FileBody;
import com.framework.core.http.client.multipart.content.StringBody;
import com.framework.core.log.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 管理上传
 */
public class UploadFileManager {

    /**
     * Every sendFile posts here. The field is public static and not final, so reassigning it
     * changes the target of all later uploads.
     */
    public static String uploadUrl = "http://192.168.50.22:7001/faceRecognizer/FaceRecognizierServlet";

    private static MyLogger logger = MyLogger.getLogger("UploadFileManager");


    /**
     * Returned by MyPostUploadImg in place of a body, so the Handler receiver can tell a timeout
     * apart from a real reply.
     */
    public static final String SOCKET_TIMEOUT_EXCEPTION = "socketTimeOut";

    /**
     * Returned when the host connection is refused, which lets the receiver separate a connection
     * failure from a timeout (SOCKET_TIMEOUT_EXCEPTION) and from a null result.
     */
    public static final String SOCKET_HOST_EXCEPTION = "socketHost";

    /**
     * 上传人脸识别的文件
     * @param filename
     * @param header
     * @param myHandler
     * @param position
     * @param imgFile
     * @param videoFile
     */
    public static void sendFile(final String filename, Map<String, Object> header,
                                final Handler myHandler, final int position, File imgFile, File videoFile) {
        // The entity is final so the anonymous Runnable can capture it. If
        // UnsupportedEncodingException is thrown, it is still sent with whatever parts were
        // already added.
        final MultipartEntity multipartEntity = new MultipartEntity();
        try {
            FileBody fileBody1 = new FileBody(imgFile);
            FileBody fileBody2 = new FileBody(videoFile);
            Charset chars = Charset.forName("UTF-8");
            multipartEntity.addPart("image", fileBody1);
            multipartEntity.addPart("video", fileBody2);

            // Each header value is cast to String and UTF-8 encoded as a form field. A non-String
            // value throws ClassCastException, which the catch below does not handle.
            for (Iterator<String> it = header.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                multipartEntity.addPart(key, new StringBody((String) header.get(key), chars)); // 添加field，value部分
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The blocking POST runs on its own thread, and myHandler delivers the result on its
        // looper's thread. sendFile therefore returns before the upload finishes.
        new Thread(new Runnable() {  //开线程上传文件
            @Override
            public void run() {
                String string = MyPostUploadImg(uploadUrl, multipartEntity);
                // msg.obj holds the body, a sentinel string or null. arg1 carries the position
                // given to sendFile, so the receiver can match the reply to the item it started
                // from.
                Message msg = new Message();
                msg.arg1 = position;
                msg.obj = string;
                myHandler.sendMessage(msg);
                logger.e("upload response ------>" + string);
            }
        }).start();
    }

    /**
     * This call blocks until the POST completes, so it must not be called on the UI thread.
     * Exceptions other than the two sentinel cases are printed, and the method returns null.
     */
    public  static String  MyPostUploadImg(String postUrl, MultipartEntity multipartEntity) {
        String result = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(postUrl);
            httppost.setEntity(multipartEntity);
            HttpResponse response = httpClient.execute(httppost);
            // Only status 200 is read. For any other status, result stays null.
            if (200 == response.getStatusLine().getStatusCode()) {
                HttpEntity resEntity = response.getEntity();
                result = EntityUtils.toString(resEntity);
                if (null != resEntity) {
                    resEntity.consumeContent();
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result = SOCKET_TIMEOUT_EXCEPTION;
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            result = SOCKET_HOST_EXCEPTION; //连接主机失败，返回socketHost
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the client's connections, also the one an unread non-200 reply holds.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * 获取一个文件的大小
     * @param f
     * @return
     * @throws Exception
     */
    public static double getFileSize(File f) throws Exception {
        // Takes fis.available() as the file length and divides by 1024. For example, 2000 bytes
        // gives 1.953125, which rounds half-up to 1.95. A file that does not exist gives 0.
        double s = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            s = fis.available() / 1024.00;
            fis.close();
            s = Double.parseDouble("" + s);
            BigDecimal big = new BigDecimal(s);
            BigDecimal bigNew = big.setScale(2, BigDecimal.ROUND_HALF_UP);
            s = bigNew.doubleValue();
            // Locale.US forces '.' as the decimal separator, so Double.parseDouble can read the
            // formatted text back. A locale that uses a comma would make the parse fail.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            s = Double.parseDouble(df.format(s));
        } else {
            s = 0;
        }
        return s;
    }


}
