/*
 * Makes a loading dialog from the loading_dialog layout and style. A Builder collects the message
 * and the two cancel flags. create() then inflates the view, fills or hides the text and applies
 * the flags to a new dialog.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxetools.R;

/**
 * A loading dialog: the loading_dialog layout with its message, built through {@link Builder}.
 */
public class CXELoadingDialog extends Dialog {

    public CXELoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Both cancel flags start false, so unless they are set the dialog closes neither on back
         * nor on a touch outside it.
         */
        private boolean isCancelable = false;
        private boolean isCancelOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        /**
         * Each call inflates a fresh view and returns a new dialog, so one Builder can create
         * several.
         */
        public CXELoadingDialog create() {
            View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
            TextView msgText = (TextView) view.findViewById(R.id.tipTextView);
            // A null or empty message hides the text view with GONE, so it takes no space in the
            // layout.
            if (message != null && message.length() > 0) {
                msgText.setText(message);
            } else {
                msgText.setVisibility(View.GONE);
            }
            CXELoadingDialog loadingDialog = new CXELoadingDialog(context, R.style.loading_dialog);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(isCancelOutside);
            return loadingDialog;
        }
    }
}
