/*
 * A themed input dialog that a nested Builder configures and creates. Callers chain setters for
 * title, prefilled text, hint and two buttons with listeners. They then call create, which
 * inflates dialog_input, binds the views and wires the buttons. After that, getInputConten reads
 * whatever the user has typed. Button taps hide the soft keyboard before calling the caller's
 * listener.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

public class CXEDialogInput extends Dialog {
    public CXEDialogInput(Context context) {
        super(context);
    }

    public CXEDialogInput(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the configuration until create runs. It also keeps references to the views of the most
     * recently created dialog, so getInputConten and hidekey act on that dialog.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String hint;
        private View contentView;
        /**
         * create takes its own cancelable argument and applies that to the dialog. This field is
         * only written by setCancelable.
         */
        private boolean cancelable = false;

        /**
         * Filled in by findView during create. It is null until create has been called.
         */
        private EditText etInput;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        private TextView tvNegative;
        private TextView tvPositive;
        private TextView tvTitle;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 隐藏输入键盘
         */
        private void hidekey() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(),
                    0);//隐藏键盘
        }

        /**
         * This text is placed in the EditText as editable starting content, not shown as a label.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * getText returns a CharSequence. The cast expects plain text for the resource.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        /**
         * Unlike the other setters, this returns void, so it cannot be chained.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds a new dialog with the upload_dialog style and configures it from the builder's
         * current fields. A null title leaves the layout's default text. A null button text hides
         * that button. A button with text but no listener is shown but does nothing when tapped. A
         * null hint or message leaves the EditText unchanged.
         */
        public CXEDialogInput create(boolean cancelable) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CXEDialogInput dialog = new CXEDialogInput(context, R.style.upload_dialog);
            View layout = inflater.inflate(R.layout.dialog_input, null);
            // findView must run before any of the text or listener setup below, since all of it
            // goes through the fields it assigns.
            findView(layout);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (title != null) {
                tvTitle.setText(title);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                tvPositive
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    tvPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The keyboard is hidden before the listener runs. The dialog is not
                            // dismissed here, so the listener must dismiss it if needed.
                            hidekey();
                            // The listener receives the dialog itself and BUTTON_POSITIVE,
                            // matching DialogInterface.OnClickListener's contract. This lets one
                            // listener serve both buttons.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

            } else {
                tvPositive.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                tvNegative
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    tvNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hidekey();
                            // Same flow as the positive button, reported as BUTTON_NEGATIVE.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

                        }
                    });
                }
            } else {
                tvNegative.setVisibility(View.GONE);
            }
            if (hint != null) {
                etInput
                        .setHint(hint);
            }
            if (message != null) {
                etInput
                        .setText(message);
            }
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private void findView(View v) {
            tvNegative = (TextView) v.findViewById(R.id.dialog_input_tv_negative);
            tvPositive = (TextView) v.findViewById(R.id.dialog_input_tv_positive);
            tvTitle = (TextView) v.findViewById(R.id.dialog_input_tv_tiitle);
            etInput = (EditText) v.findViewById(R.id.dialog_input_et_conten);
        }

        /**
         * Returns null before create has run. After that, it returns the current text of the
         * latest created dialog's input field, including any prefilled message the user did not
         * change.
         */
        public String getInputConten() {
            if (etInput != null) {
                return etInput.getText().toString();
            }
            return null;
        }


    }
}
