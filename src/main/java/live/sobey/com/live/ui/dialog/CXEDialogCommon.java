/*
 * Confirm-or-cancel dialog assembled by its Builder. The builder collects a title, button texts
 * and listeners. create then inflates the layout, fills it and wires both buttons through the
 * shared bindButton helper, which CXEDialogInput also uses. A button whose text was never set is
 * hidden, and a button without a listener only dismisses the dialog.
 */
package live.sobey.com.live.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import live.sobey.com.live.R;

/**
 * A question with a confirm and a cancel button.
 */
public class CXEDialogCommon extends Dialog {

    public CXEDialogCommon(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values, so one builder can
         * create several dialogs. A null title leaves the title view empty.
         */
        public CXEDialogCommon create(boolean cancelable) {
            final CXEDialogCommon dialog = new CXEDialogCommon(context);
            // Must be requested before setContentView, which comes later in this method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated with no parent, so layout attributes on the root view are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.live_dialog_common, null);
            ((TextView) layout.findViewById(R.id.live_dialog_common_tv_title)).setText(title);
            bindButton(dialog, (TextView) layout.findViewById(R.id.live_dialog_common_tv_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) layout.findViewById(R.id.live_dialog_common_tv_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Static and package-visible, so the input dialog can reuse it. A listener receives the
         * dialog and the which constant and then has to dismiss the dialog itself. With a null
         * listener, the button dismisses the dialog on its own.
         */
        static void bindButton(final Dialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Null text marks a button that was never configured. An empty string still shows the
            // button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
