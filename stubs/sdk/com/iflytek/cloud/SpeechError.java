// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechError): an error code with its description.
package com.iflytek.cloud;

public class SpeechError {

    private int errorCode;
    private String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getPlainDescription(boolean showCode) {
        return showCode ? description + "(错误码:" + errorCode + ")" : description;
    }
}
