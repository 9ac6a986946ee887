/*
 * A dialog fragment that shows a CXEProgressBar scaled from 0 to 100 with a tap-to-cancel label,
 * over a transparent window with no title. Both setProgress overloads do nothing until
 * onCreateView has bound the bar. A tap on the label, when a listener is set, raises the cancel
 * flag and then calls clickCancel. The flag stays set until setCancel is called again, so callers
 * can poll isCancel.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEProgressView extends DialogFragment{


    private CXEProgressBar progressBar = null;
    private CXEProgressViewListener listener = null;
    private boolean cancel = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this runs first
        // in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and taps outside cannot close the dialog; the label is the in-dialog way to
        // cancel.
        this.setCancelable(false);
        View v = inflater.inflate(R.layout.cx_progress_view,container,false);
        progressBar = v.findViewById(R.id.progress_progress_bar);
        // A max of 100 matches the float overload, which maps 0.0 to 1.0 onto 0 to 100.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(CXECommonDefine.getInstance().getColor().progress_bar_background);
        progressBar.setProgressColor(CXECommonDefine.getInstance().getColor().progress_bar_progress);
        progressBar.setTextColor(CXECommonDefine.getInstance().getColor().progress_bar_text);

        TextView textView = v.findViewById(R.id.progress_cancel);
        textView.setTextSize(25);
        textView.setText(R.string.click_cancel);
        textView.setTextColor(Color.WHITE);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The flag is set before the callback, so clickCancel already sees isCancel
                    // true; with no listener the tap does nothing at all.
                    setCancel(true);
                    listener.clickCancel();
                }
            }
        });
        return v;
    }

    public void setProgress(int progress){
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    public void setProgress(float progress){
        if(progressBar != null){
            // The cast truncates: 0.456 becomes 45, not 46.
            int pro = (int)(progress * 100);
            progressBar.setProgress(pro);
        }
    }


    public void setListener(CXEProgressViewListener listener) {
        this.listener = listener;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
