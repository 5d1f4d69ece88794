// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechRecognizer). Dictation happens in the stand-in
// RecognizerDialog from typed words, so this recognizer has no engine: parameters, cancel and destroy change nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    /** Creates the recognizer and reports it ready (0) to the listener. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        listener.onInit(0);
        return new SpeechRecognizer();
    }

    public void setParameter(String key, String value) {
    }

    public void cancel() {
    }

    public void destroy() {
    }
}
