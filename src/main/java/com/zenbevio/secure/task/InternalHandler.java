/*
 * Handles messages on the main looper: a MESSAGE_POST_RESULT message carries a TaskResult in obj,
 * and that task's finish receives its data; other what values are ignored.
 */
package com.zenbevio.secure.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs finish() of posted results on the main thread.
 */
class InternalHandler extends Handler {

    InternalHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
        case BackgroundTask.MESSAGE_POST_RESULT:
            result.task.finish(result.data);
            break;
        }
    }
}
