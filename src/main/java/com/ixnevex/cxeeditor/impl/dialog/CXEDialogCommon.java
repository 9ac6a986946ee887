/*
 * Builds a themed dialog from the dialog_common layout. The Builder collects a title and the text
 * and listener of each button, and create inflates the layout and binds them. A button whose text
 * was never set is hidden. A button never closes the dialog by itself, so its listener must
 * dismiss it when needed.
 */
package com.ixnevex.cxeeditor.impl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

/**
 * Question dialog of the editor: a title and up to two buttons (a button without text is hidden).
 */
public class CXEDialogCommon extends Dialog {

    public CXEDialogCommon(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the builder so calls can be chained; the values are read only when
     * create runs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Makes a new dialog on every call, so one builder can give several dialogs with the same
         * settings.
         */
        public CXEDialogCommon create(boolean cancelable) {
            final CXEDialogCommon dialog = new CXEDialogCommon(context, R.style.upload_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_common_tv_title);
            TextView tvPositive = (TextView) layout.findViewById(R.id.dialog_common_tv_positive);
            TextView tvNegative = (TextView) layout.findViewById(R.id.dialog_common_tv_negative);
            // A null title leaves the text the layout already holds.
            if (title != null) {
                tvTitle.setText(title);
            }
            bindButton(dialog, tvPositive, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, tvNegative, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // With cancelable false the back key does not close the dialog, so a button listener
            // has to.
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void bindButton(final Dialog dialog, TextView button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Null text hides the button; empty text still shows it.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // Text without a listener shows a button that ignores taps.
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, so
                        // one listener can serve both buttons.
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}
