// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.RecognizerResult): one dictation result as JSON text.
package com.iflytek.cloud;

public class RecognizerResult {

    private String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
