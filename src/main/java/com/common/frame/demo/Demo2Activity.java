/*
 * Demo screen with several independent actions: it shows the current address once, fills
 * R.id.idCard with dictated speech, copies a sample image and video from assets to external
 * storage and hands them to UploadFileManager, opens VideoRecordActivity, and, from onEvent, shows
 * a video path with its size. setupData creates the recognizer and dialog that doRecorder
 * configures and shows, and onDestroy releases the recognizer and stops location.
 */
package com.common.frame.demo;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.common.frame.location.LocListener;
import com.common.frame.location.LocationUtils;
import com.common.frame.parent.ParentActivity;
import com.framework.core.view.annotation.ViewInject;
import com.framework.core.view.annotation.event.OnClick;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.zenrotix.ebusiness.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Demo2Activity extends ParentActivity {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.idCard)
    private EditText mResultText;
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private String mEngineType = "cloud";
    /**
     * Result pieces are keyed by their sn field, so insertion order gives the display order and a
     * repeated sn replaces its earlier text in place. Nothing removes entries, so a new dictation
     * is appended after earlier ones.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            uiHelper.showMsg("menu click");
            return false;
        }
    };

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("InitListener", "SpeechRecognizer init() code = " + code);
            // Shared by the recognizer and the dialog; any code other than 0 is reported with its
            // value.
            if (code != 0) {
                uiHelper.showMsg("初始化失败，错误码：" + code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_demo2);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer created in setupData before the location helper is stopped and
        // detached.
        mIat.cancel();
        mIat.destroy();
        LocationUtils.getInstance(mContext).stop();
        LocationUtils.getInstance(mContext).setListener(null);
        super.onDestroy();
    }

    @Override
    protected void setupView() {
        closeSwipeBack();
        setupToolbar("视频认证", false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void setupData() {
        LocationUtils.getInstance(mContext).start();
        LocationUtils.getInstance(mContext).startPoi();
        LocationUtils.getInstance(mContext).setListener(
                new LocListener() {

                    @Override
                    public void onLocation(BDLocation location) {
                        String locationAddr = location.getAddrStr();

                        LocationUtils.getInstance(mContext).stop(); // 定位完成立刻就停止
                        uiHelper.bindText(R.id.location, "位置信息：" + locationAddr);

                    }
                });
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        // Both use mInitListener; mIat is the object setParam writes to, and mIatDialog is what
        // doRecorder shows.
        mIatDialog = new RecognizerDialog(this, mInitListener);
    }

    @Override
    protected void sendRequest() {
        super.sendRequest();

    }

    @Override
    public void setupResponse(int requestId, int dataType, HashMap data) {
        super.setupResponse(requestId, dataType, data);
    }

    @OnClick(R.id.certificate)
    public void doCertificate(View v) {
        try {
            // 将 assets 中的示例图片和视频复制到外部存储后上传
            File imageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/image.png");
            InputStream is = getAssets().open("0006.png");
            inputstreamtofile(is, imageFile);
            File videoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/video.mp4");
            InputStream is1 = getAssets().open("0006.mp4");
            inputstreamtofile(is1, videoFile);
            // sendFileHandler is passed in, so any message sent to it with a String obj is logged.
            UploadFileManager.sendFile("", new HashMap<String, Object>(), sendFileHandler, 0, imageFile, videoFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; both streams are closed in finally, so the
     * input is closed even when the output file cannot be opened.
     */
    public static void inputstreamtofile(InputStream ins, File file) throws IOException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } finally {
            // A failed copy reaches doCertificate, which then uploads nothing.
            if (os != null) {
                os.close();
            }
            ins.close();
        }
    }

    Handler sendFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                // obj must be a String here; any other object type would throw ClassCastException
                // on the cast.
                logger.d((String) msg.obj);
            }
        }
    };

    @OnClick(R.id.video)
    public void doVideo(View v) {
        uiHelper.accessNextPage(VideoRecordActivity.class, false);
    }

    @OnClick(R.id.recorder)
    public void doRecorder(View v) {
        // setParam runs before every show, so each session starts from cleared and re-applied
        // parameters, and the listener is attached again each time.
        setParam();
        mIatDialog.setListener(mRecognizerDialogListener);
        mIatDialog.show();
        uiHelper.showMsg("开始说话");
    }

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every chunk, last or not, goes to printResult, which rebuilds the whole text.
            printResult(results);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            uiHelper.showMsg(error.getPlainDescription(true));
        }

    };

    private void printResult(RecognizerResult results) {
        // The text and the sn come from the same result JSON; if sn cannot be parsed it stays null
        // and the text is stored under the null key. Example: chunks with sn 1 and 2 holding "你好"
        // and "世界" display "你好世界".
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        mResultText.setText(resultBuffer.toString());
        // Moves the cursor to the end of the rebuilt text.
        mResultText.setSelection(mResultText.length());
    }

    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // 设置语言
        mIat.setParameter("language", "zh_cn");

        // 设置语音前端点
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号
        mIat.setParameter("asr_ptt", "0");

        // 设置音频保存路径
        mIat.setParameter("audio_format", "wav");
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    @Override
    public void onEvent(int eventId, Object obj) {
        uiHelper.showMsg("拍摄完成");
        // obj is taken as the recorded file's path; its length feeds convertFileSize, and the path
        // is shown after the size.
        String videoPath = (String) obj;
        File file = new File(videoPath);
        String fileSize = convertFileSize(file.length());
        uiHelper.bindText(R.id.videoInfo, "【" + fileSize + "】" + obj);
    }

    /**
     * Picks the largest unit the size reaches and drops the decimal above 100 in that unit.
     * Examples: 500 gives "500 B", 1536 gives "1.5 KB", 157286400 gives "150 MB", 3221225472 gives
     * "3.0 GB"; String.format uses the default locale, so the decimal mark may differ.
     */
    public String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }
}
