/*
 * A volume slider row with a mute-toggle icon and a percentage label. It keeps the value as a
 * whole percent in progress and reports it to its listener as a fraction. It reports only when a
 * drag ends or the icon is tapped, not during a drag and not after setSeekBarProgress. It also
 * tells the listener whenever it is set GONE.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

/**
 * seekbar
 */
public class CXESeekBarView extends LinearLayout {

    private ImageView ivVoice;
    private SeekBar seekBar;
    private TextView tvNum;
    /**
     * Whole percent mirrored from the SeekBar. It shows 20 until setSeekBarProgress or the user
     * changes it.
     */
    private int progress = 20;
    private CXESeekBarViewListener callback;
    private LinearLayout lin;
    private View viewDivider;

    public CXESeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View inflate = inflate(context, R.layout.view_seekbar, this);
        findView(inflate);
        setView();
        setListener();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any call with GONE fires hide, even when the view is already gone; INVISIBLE and VISIBLE
        // do not.
        if (visibility == View.GONE && callback != null) {
            callback.hide();
        }
    }

    public void setDividerShowEnable(boolean b) {
        if (b) {
            viewDivider.setVisibility(VISIBLE);
        } else {
            viewDivider.setVisibility(GONE);
        }
    }

    private void findView(View inflate) {
        // inflate with a non-null root returns that root, so searching this view and searching the
        // inflated view cover the same tree.
        ivVoice = findViewById(R.id.view_seekbar_img);
        seekBar = inflate.findViewById(R.id.view_seekbar_seekbar);
        tvNum = inflate.findViewById(R.id.view_seekbar_num);
        lin = inflate.findViewById(R.id.lin);
        viewDivider = inflate.findViewById(R.id.view_divide);
    }

    public void setCallback(CXESeekBarViewListener callback) {
        this.callback = callback;
    }

    public void setSeekBarProgress(double volume) {
        // Rounds to the nearest whole percent, for example 0.5 becomes 50 and 0.004 becomes 0.
        this.progress = (int) Math.round(volume * 100);
        seekBar.setProgress(progress);
        tvNum.setText(progress + "%");
    }

    private void setView() {
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        seekBar.setProgress(progress);
        tvNum.setText(progress + "%");
    }

    private void setListener() {
        seekBar.setOnSeekBarChangeListener(seekbarChange);
        ivVoice.setOnClickListener(click);
    }

    OnClickListener click = new OnClickListener() {
        // Tapping the icon toggles between full volume and mute: 35 becomes 0, and 0 becomes 100.
        // The level before muting is not kept.
        @Override
        public void onClick(View view) {
            if (progress == 0) {
                progress = 100;
            } else {
                progress = 0;
            }
            // setProgress runs onProgressChanged first, so the label is updated, and upChange then
            // reports the new value.
            seekBar.setProgress(progress);
            upChange();
        }
    };

    private void upChange() {
        if (progress == 0) {
            ivVoice.setImageResource(R.mipmap.mute);
        } else {
            ivVoice.setImageResource(R.mipmap.voice);
        }
        tvNum.setText(progress + "%");
        if (callback != null) {
            // Divides by 100.00 so the listener gets a fraction, for example 36 becomes 0.36.
            callback.seekBarChanged(progress / 100.00);
        }
    }

    SeekBar.OnSeekBarChangeListener seekbarChange = new SeekBar.OnSeekBarChangeListener() {
        // Fires for every drag step and for programmatic setProgress calls. It only updates the
        // icon and the label, so the listener is not called on each step.
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            progress = i;
            if (progress == 0) {
                ivVoice.setImageResource(R.mipmap.mute);
            } else {
                ivVoice.setImageResource(R.mipmap.voice);
            }
            tvNum.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // The final dragged value is reported once, when the finger lifts.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            upChange();
        }
    };


    public interface CXESeekBarViewListener {
        void seekBarChanged(double percentage);
        void hide();
    }
}
