/*
 * Starts the system video recorder as soon as the screen is first created, writing to a
 * timestamped mp4 file on external storage. When the recorder returns, the file path is sent
 * through EventBus as event 0 to registered Demo2Activity receivers, but only if the recording
 * succeeded. The activity then finishes in every case.
 */
package com.common.frame.demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.common.frame.parent.ParentActivity;
import com.framework.core.event.recever.EventBus;
import com.zenrotix.ebusiness.R;

import java.io.File;

/**
 * 录像：调用系统录像，完成后把视频文件路径发给Demo2Activity(事件0)并关闭
 */
public class VideoRecordActivity extends ParentActivity {

    private static final int REQUEST_VIDEO = 1;

    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.activity_video_record);
        // Skipped when the activity is recreated from saved state, so a restored instance does not
        // launch a second recorder.
        if (savedInstanceState == null) {
            startRecord();
        }
    }

    @Override
    protected void setupView() {
        setupToolbar("录像", true);
    }

    private void startRecord() {
        // The millisecond timestamp gives each recording its own file name, so earlier videos are
        // not overwritten.
        videoPath = Environment.getExternalStorageDirectory().getPath() + "/video_" + System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            if (resultCode == RESULT_OK) {
                EventBus.createtInstance().sendEvent(Demo2Activity.class, 0, videoPath);
            }
            // Runs on cancel as well as on success, so this screen never stays open without a
            // recording.
            finish();
        }
    }
}
