// Stand-in for material-dialogs (com.afollestad.materialdialogs.MaterialDialog): a working dialog on android's AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog extends AlertDialog {

    MaterialDialog(final Builder builder) {
        super(builder.context);
        setMessage(builder.content);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a positive press reaches the callback; a negative press just closes the
                // dialog here, while material-dialogs also calls the callback's onNegative.
                if (which == BUTTON_POSITIVE && builder.callback != null) {
                    builder.callback.onPositive(MaterialDialog.this);
                }
            }
        };
        if (builder.positiveText != null) setButton(BUTTON_POSITIVE, builder.positiveText, listener);
        if (builder.negativeText != null) setButton(BUTTON_NEGATIVE, builder.negativeText, listener);
    }

    public static class Builder {
        Context context;
        String content;
        String positiveText;
        String negativeText;
        ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder negativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }

    /** Button callbacks; onPositive runs when the positive button is pressed. */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }
}
