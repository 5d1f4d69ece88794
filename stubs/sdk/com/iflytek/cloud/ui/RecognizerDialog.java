// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui.RecognizerDialog): a dialog that takes the words as typed
// text (EditText android.R.id.input) and on 确定 returns them as one dictation result
// {"sn":1,"ls":true,"ws":[{"cw":[{"w":"..."}]}]}; an empty entry gives onError.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog extends AlertDialog {

    private RecognizerDialogListener mListener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        final EditText input = new EditText(context);
        input.setId(android.R.id.input);
        input.setHint("请输入要说的话");
        setTitle("语音听写");
        setView(input);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String words = input.getText().toString().trim();
                input.setText("");
                if (words.length() == 0) {
                    mListener.onError(new SpeechError(10118, "您好像没有说话哦"));
                } else {
                    mListener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":"
                            + JSONObject.quote(words) + "}]}]}"), true);
                }
            }
        });
        initListener.onInit(0);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }
}
