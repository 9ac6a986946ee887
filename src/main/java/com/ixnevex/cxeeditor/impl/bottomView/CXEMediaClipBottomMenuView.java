/*
 * Builds a bottom menu of text, template, gif and audio buttons that behave as one exclusive
 * toggle group. A click flips the pressed button's flag, clears the other three flags and resets
 * their icons, then reports the new state to an OnMedioClipBottomMenuClick listener. Clicks are
 * ignored when no listener is set or while the listener reports that playback is running.
 * resetViewState clears the group without notifying the listener, and showTemplate forces the
 * template panel open.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEMediaClipBottomMenuView extends LinearLayout {
    private LinearLayout lin;
    private ImageView ivText;
    private ImageView ivHome;
    private ImageView ivGif;
    private ImageView ivAudio;
    private Context context;

    /**
     * After any click handler or reset, at most one of these four flags is true.
     */
    private boolean isShowText = false;
    private boolean isShowSpecial = false;
    private boolean isShowGif = false;
    private boolean isShowAudio = false;
    private OnMedioClipBottomMenuClick onMedioClipBottomMenuClick = null;


    /**
     * Inflates nothing and leaves every view field null; only the attribute constructor builds a
     * usable menu.
     */
    public CXEMediaClipBottomMenuView(Context context) {
        super(context);
    }

    public CXEMediaClipBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.mv_medioclip_bottom_menu, this);
        findView(view);
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        setListener();
    }

    /**
     * Returns all flags and icons to their normal state without calling the listener, so panels
     * opened earlier must be closed by the caller.
     */
    public void resetViewState() {
        isShowSpecial = false;
        isShowText = false;
        isShowGif = false;
        isShowAudio = false;
        ivText.setImageResource(R.mipmap.cg);
        ivHome.setImageResource(R.mipmap.home);
        ivGif.setImageResource(R.mipmap.subject);
        ivAudio.setImageResource(R.mipmap.music_normal);
    }

    private void findView(View view) {

        ivGif = (ImageView) view.findViewById(R.id.mv_medioclip_bottom_menu_iv_gif);
        ivHome = (ImageView) view.findViewById(R.id.mv_medioclip_bottom_menu_iv_templet);
        ivText = (ImageView) view.findViewById(R.id.mv_medioclip_bottom_menu_iv_text);
        ivAudio = (ImageView) view.findViewById(R.id.mv_medioclip_bottom_menu_iv_music);
        lin = (LinearLayout) view.findViewById(R.id.lin);

    }

    private void setListener() {
        ivText.setOnClickListener(click);
        ivHome.setOnClickListener(click);
        ivGif.setOnClickListener(click);
        ivAudio.setOnClickListener(click);
    }

    View.OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicks are dropped while the listener reports playing, so the selection cannot
            // change during playback.
            if (onMedioClipBottomMenuClick == null)
                return;

            if (onMedioClipBottomMenuClick.isPlaying())
                return;

            if (view.getId() == R.id.mv_medioclip_bottom_menu_iv_gif) {
                isShowText = false;
                // The flag toggles: a second gif click reports false and restores the normal icon.
                isShowGif = !isShowGif;
                isShowSpecial = false;
                isShowAudio = false;
                ivText.setImageResource(R.mipmap.cg);
                ivHome.setImageResource(R.mipmap.home);
                ivAudio.setImageResource(R.mipmap.music_normal);

                if (isShowGif) {
                    ivGif.setImageResource(R.mipmap.subject_focus);
                } else {
                    ivGif.setImageResource(R.mipmap.subject);
                }
                onMedioClipBottomMenuClick.OnClickGif(isShowGif);
            } else if (view.getId() == R.id.mv_medioclip_bottom_menu_iv_templet) {
                // The template button goes through onClickTemplet, which it shares with
                // showTemplate.
                onClickTemplet();
            } else if (view.getId() == R.id.mv_medioclip_bottom_menu_iv_text) {
                isShowText = !isShowText;
                isShowGif = false;
                isShowSpecial = false;
                isShowAudio = false;
                ivHome.setImageResource(R.mipmap.home);
                ivGif.setImageResource(R.mipmap.subject);
                ivAudio.setImageResource(R.mipmap.music_normal);

                if (isShowText) {
                    ivText.setImageResource(R.mipmap.cg_focus);
                } else {
                    ivText.setImageResource(R.mipmap.cg);
                }
                onMedioClipBottomMenuClick.OnClickText(isShowText);
            } else if (view.getId() == R.id.mv_medioclip_bottom_menu_iv_music) {
                isShowText = false;
                isShowGif = false;
                isShowSpecial = false;
                // Audio uses music as its focused icon and music_normal as its idle icon.
                isShowAudio = !isShowAudio;

                ivHome.setImageResource(R.mipmap.home);
                ivGif.setImageResource(R.mipmap.subject);
                ivText.setImageResource(R.mipmap.cg);

                if (isShowAudio) {
                    ivAudio.setImageResource(R.mipmap.music);
                } else {
                    ivAudio.setImageResource(R.mipmap.music_normal);
                }
                onMedioClipBottomMenuClick.OnClickAudio(isShowAudio);
            }
        }
    };

    public interface OnMedioClipBottomMenuClick {
        public void OnClickAudio(boolean isShow);

        public void OnClickGif(boolean isShow);

        public void OnClickText(boolean isShow);

        public void OnClickTemplet(boolean isShow);

        public boolean isPlaying();
    }

    public void setOnMedioClipBottomMenuClick(OnMedioClipBottomMenuClick onMedioClipBottomMenuClick) {
        this.onMedioClipBottomMenuClick = onMedioClipBottomMenuClick;
    }

    /**
     * Clearing the flag first makes the toggle in onClickTemplet always produce true, so the
     * template panel opens whatever the previous state was.
     */
    public void showTemplate() {
        isShowSpecial = false;
        onClickTemplet();
    }


    /**
     * Being public, this skips the null and isPlaying checks and calls the listener directly, so a
     * listener must be set before it or showTemplate runs.
     */
    public void onClickTemplet() {
        isShowText = false;
        isShowGif = false;
        isShowSpecial = !isShowSpecial;
        isShowAudio = false;
        ivText.setImageResource(R.mipmap.cg);
        ivGif.setImageResource(R.mipmap.subject);
        ivAudio.setImageResource(R.mipmap.music_normal);


        if (isShowSpecial) {
            ivHome.setImageResource(R.mipmap.home_focus);
        } else {
            ivHome.setImageResource(R.mipmap.home);
        }
        onMedioClipBottomMenuClick.OnClickTemplet(isShowSpecial);
    }
}
