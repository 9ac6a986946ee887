/*
 * Builds the audio clip menu with theme, cut, delete and voice buttons and a volume seek bar,
 * passing button presses and volume changes to an OnAudioClipClick listener. The volume field is
 * written by both the seek bar listener and updateVoice, and setVoice reads it together with the
 * seek bar's visibility to pick the voice icon. The voice button toggles the seek bar, while the
 * theme, cut and delete buttons hide it. Only the two-argument constructor inflates the layout and
 * wires the views.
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

public class CXEMediaClipAudioMenuView extends LinearLayout {
    private LinearLayout lin;
    private ImageView ivTheme;
    private ImageView ivCut;
    private ImageView ivDelete;
    private ImageView ivVoice;
    private Context context;
    /**
     * Current volume level; exactly zero selects the mute icons.
     */
    private double volume;

    private OnAudioClipClick onAudioClipClick = null;

    private CXESeekBarView seekBarView;
    /**
     * Each seek bar move stores the value and refreshes the icon before notifying the listener, so
     * the icon updates even when no listener is set.
     */
    CXESeekBarView.CXESeekBarViewListener seekBarViewListener = new CXESeekBarView.CXESeekBarViewListener() {
        @Override
        public void seekBarChanged(double progress) {
            volume = progress;
            setVoice();
            if (onAudioClipClick != null) {
                onAudioClipClick.seekBarChanged(volume);
            }
        }

        @Override
        public void hide() {
        }

    };

    /**
     * Inflates no layout and sets no views or listeners, while the other methods rely on view
     * fields that only the two-argument constructor assigns.
     */
    public CXEMediaClipAudioMenuView(Context context) {
        super(context);
    }

    public CXEMediaClipAudioMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as the root attaches the layout to the menu. findView has to run
        // before setView and setListener because both use the views it assigns.
        View view = LayoutInflater.from(context).inflate(R.layout.mv_medioclip_audio_menu, this);
        findView(view);
        setView();
        setListener();
    }

    private void setView() {
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
    }


    public void updateCutImage(boolean enable) {
        setIvCutClickEnable(enable);
    }

    public void hideSeekBar() {
        seekBarView.setVisibility(GONE);
        setVoice();
    }

    /**
     * Pushes an externally known volume into both the field and the seek bar, then redraws the
     * icon; for example, 0 shows a mute icon at once.
     */
    public void updateVoice(double voice) {
        volume = voice;
        seekBarView.setSeekBarProgress(voice);
        setVoice();
    }

    public void ivThemeImage() {
        ivTheme.setImageResource(R.mipmap.set_background_music);
    }

    /**
     * The clickable state and the icon change together. A cut click disables the button, and it
     * stays disabled until updateCutImage(true) is called.
     */
    private void setIvCutClickEnable(boolean enable) {
        ivCut.setClickable(enable);
        if (enable) {
            ivCut.setImageResource(R.mipmap.cutclip);
        } else {
            ivCut.setImageResource(R.mipmap.cutclip_disable);
        }
    }

    private void setVoice() {
        // This is an exact comparison, so a small nonzero volume such as 0.01 still shows a voice
        // icon.
        boolean isMute = (volume == 0);
        // Focused icons while the volume seek bar is shown
        if (seekBarView.getVisibility() == VISIBLE) {
            if (isMute) {
                ivVoice.setImageResource(R.mipmap.mute_focus);
            } else {
                ivVoice.setImageResource(R.mipmap.voice_focus);
            }
        } else {
            if (isMute) {
                ivVoice.setImageResource(R.mipmap.mute);
            } else {
                ivVoice.setImageResource(R.mipmap.voice);
            }
        }
    }

    private void findView(View view) {
        ivTheme = (ImageView) view.findViewById(R.id.mv_medioclip_audio_menu_iv_theme);
        ivCut = (ImageView) view.findViewById(R.id.mv_medioclip_audio_menu_iv_cut);
        ivDelete = (ImageView) view.findViewById(R.id.mv_medioclip_audio_menu_iv_delete);
        ivVoice = (ImageView) view.findViewById(R.id.mv_medioclip_audio_menu_iv_voice);
        lin = (LinearLayout) view.findViewById(R.id.lin);

        seekBarView = (CXESeekBarView) view.findViewById(R.id.mv_medioclip_audio_menu_seekbar);
    }

    private void setListener() {
        ivTheme.setOnClickListener(click);
        ivVoice.setOnClickListener(click);
        ivDelete.setOnClickListener(click);
        ivCut.setOnClickListener(click);
        seekBarView.setCallback(seekBarViewListener);
    }

    View.OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener set, every button is inert, including the voice button that would
            // otherwise toggle the seek bar.
            if (onAudioClipClick == null) {
                return;
            }
            if (view.getId() == R.id.mv_medioclip_audio_menu_iv_theme) {
                onAudioClipClick.onTheme();
                seekBarView.setVisibility(GONE);
                setVoice();
            } else if (view.getId() == R.id.mv_medioclip_audio_menu_iv_cut) {
                // Cut disables itself before calling back, and only updateCutImage re-enables it.
                ivCut.setClickable(false);
                onAudioClipClick.onClickCut();
                seekBarView.setVisibility(GONE);
                setVoice();
            } else if (view.getId() == R.id.mv_medioclip_audio_menu_iv_delete) {
                // Delete is blocked only while the callback and icon refresh run, then is
                // re-enabled straight away.
                ivDelete.setClickable(false);
                onAudioClipClick.onClickDelete();
                seekBarView.setVisibility(GONE);
                setVoice();
                ivDelete.setClickable(true);
            } else if (view.getId() == R.id.mv_medioclip_audio_menu_iv_voice) {
                // Voice only toggles the seek bar and redraws the icon; it sends no callback.
                if (seekBarView.getVisibility() == VISIBLE) {
                    seekBarView.setVisibility(GONE);
                } else {
                    seekBarView.setVisibility(VISIBLE);
                }
                setVoice();
            }
        }
    };

    public interface OnAudioClipClick {
        void onTheme();

        void onClickCut();

        void onClickDelete();

        void seekBarChanged(double volume);
    }

    public void setOnAudioClipClick(OnAudioClipClick onAudioClipClick) {
        this.onAudioClipClick = onAudioClipClick;
    }
}
