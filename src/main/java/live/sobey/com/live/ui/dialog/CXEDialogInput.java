/*
 * Server-settings dialog built by its Builder. create inflates three text fields, pre-fills them
 * from the static values in Constants, and wires the two buttons through CXEDialogCommon's
 * bindButton. The builder keeps the fields it found, so the getInput methods read the typed text,
 * trimmed, from whichever dialog create built last. Storing the values anywhere is left to the
 * button listeners.
 */
package live.sobey.com.live.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garbeto.sopcastsdk.utils.Constants;

import live.sobey.com.live.R;

/**
 * Server settings: the RTMP push address, the control socket's host and its port, filled with the
 * values in use.
 */
public class CXEDialogInput extends Dialog {

    public CXEDialogInput(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private EditText etRtmp;
        private EditText etSocket;
        private EditText etPort;

        public Builder(Context context) {
            this.context = context;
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
         * The fields are found and assigned here. The getters below depend on them, so the getters
         * may only be called after create has run.
         */
        public CXEDialogInput create(boolean cancelable) {
            CXEDialogInput dialog = new CXEDialogInput(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.live_dialog_input, null);
            etRtmp = (EditText) layout.findViewById(R.id.live_dialog_input_et_rtmp);
            etSocket = (EditText) layout.findViewById(R.id.live_dialog_input_et_socket);
            etPort = (EditText) layout.findViewById(R.id.live_dialog_input_et_port);
            etRtmp.setText(Constants.pushRtmpUrl);
            etSocket.setText(Constants.socketIp);
            etPort.setText(Constants.socketPort);
            CXEDialogCommon.Builder.bindButton(dialog, (TextView) layout.findViewById(R.id.live_dialog_input_tv_positive),
                    positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            CXEDialogCommon.Builder.bindButton(dialog, (TextView) layout.findViewById(R.id.live_dialog_input_tv_negative),
                    negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Reads the field's text at the moment of the call, so a positive-button listener gets
         * what is shown at that time. Leading and trailing whitespace is removed: " abc " comes
         * back as "abc".
         */
        public String getInputRtmp() {
            return etRtmp.getText().toString().trim();
        }

        public String getInputSocket() {
            return etSocket.getText().toString().trim();
        }

        /**
         * Returned as text and not parsed. An empty field gives "", and any conversion to a number
         * is left to the caller.
         */
        public String getInputPort() {
            return etPort.getText().toString().trim();
        }
    }
}
