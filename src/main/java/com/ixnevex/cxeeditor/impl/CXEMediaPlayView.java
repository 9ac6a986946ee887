/*
 * A RelativeLayout that inflates a playback layout holding a SurfaceView and a time label. It
 * exposes the surface for a player to render into. Callers can resize the video area and show or
 * hide the time text.
 */
package com.ixnevex.cxeeditor.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.cxeditor.cxeditor.R;

public class CXEMediaPlayView extends RelativeLayout {
    private Context context;
    private RelativeLayout contentLayout;
    private SurfaceView surfaceView;
    private TextView tvTime;
    boolean isPause;

    public CXEMediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turning off clipping lets child views draw outside this view's bounds and padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.context = context;
        // Inflating with this as root attaches the layout's children directly to this view, and
        // findView then looks them up in that tree.
        findView(LayoutInflater.from(context).inflate(R.layout.mv_mediaplay, this));
        setView();
    }

    public void updateViewHeight(int height) {
        // The cast assumes both views sit directly in a RelativeLayout. The content area and the
        // surface get the same height, so the surface fills the area.
        LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);

        LayoutParams layoutParams1 = (LayoutParams) surfaceView.getLayoutParams();
        layoutParams1.height = height;
        surfaceView.setLayoutParams(layoutParams1);
    }
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    private void findView(View view) {
        contentLayout = (RelativeLayout) view.findViewById(R.id.re);
        surfaceView = (SurfaceView) view.findViewById(R.id.mv_medioplay_surfaceview);
        tvTime = (TextView) view.findViewById(R.id.mv_medioplay_tv_time);
        surfaceView.setVisibility(VISIBLE);
    }

    private void setView() {
        //Background
        contentLayout.setBackgroundColor(CXECommonDefine.getInstance().getColor().Black);
    }

    public void setTime(String currentTime) {
        tvTime.setText(currentTime);
    }

    public void setTimeVisible(boolean visible) {
        if (visible) {
            tvTime.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the label takes no layout space while hidden.
            tvTime.setVisibility(View.GONE);
        }
    }

    public boolean isPlaying() {
        return isPause;
    }
}
