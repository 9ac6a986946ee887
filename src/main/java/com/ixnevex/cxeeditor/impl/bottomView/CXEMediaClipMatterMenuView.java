/*
 * Drives a bottom menu bar for the selected clip: five icon buttons (effect, cut, delete, copy,
 * voice) plus an embedded CXESeekBarView for volume. All five buttons share one click listener
 * that dispatches by view id to the host's OnMedioClipMatterMenuClick. Seek bar results arrive
 * through seekBarViewListener, which stores the volume and forwards it. setVoice redraws the voice
 * icon from three inputs: the host's isImage answer, the stored volume and whether the seek bar is
 * showing. The host listener must be set before updateVoice runs or the seek bar reports a change,
 * because both paths call into it without a null check.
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

/**
 * 可编辑素材功能菜单
 */
public class CXEMediaClipMatterMenuView extends LinearLayout {

    private ImageView ivSpecial;  //特效
    private ImageView ivCut;  //分割
    private ImageView ivDelete;  //删除
    private ImageView ivCopy;
    private ImageView ivVoice;  //声音
    private boolean isShowSpecial = false;  //单个特效是否显示在时间轴
    private Context context;
    /**
     * Last volume as a fraction where 1 means 100 percent, set by updateVoice or by the seek bar.
     * Only an exact 0 selects a mute icon in setVoice.
     */
    private double volume;
    private LinearLayout lin;
    private CXESeekBarView seekbar;

    public CXEMediaClipMatterMenuView(Context context) {
        super(context);
    }

    /**
     * Inflates the menu layout into this view, binds the child views, paints the shared bottom
     * background and wires the listeners, in that order, because each later step uses the views
     * bound by findView.
     */
    public CXEMediaClipMatterMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.mv_medioclip_matter_menu, this);
        findView(inflate);
        lin.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        setListener();
    }


    /**
     * 隐藏seekBar
     */
    public void hideSeekBar() {
        // Setting the seek bar GONE also fires its hide callback, which is empty here. The icon
        // refresh is guarded because setVoice asks the host listener isImage.
        seekbar.setVisibility(GONE);
        if (onMedioClipMatterMenuClick != null) {
            setVoice();
        }
    }

    /**
     * 切割
     *
     * @param b
     */
    public void updateCutImage(boolean b) {
        // Passing true is the only way in this class to re-enable the cut button after a cut tap
        // has disabled it.
        setIvCutClickEnable(b);
    }

    /**
     * 更新音量
     *
     * @param volume
     */
    public void updateVoice(double volume) {
        this.volume = volume;
        // The seek bar rounds to a whole percent, so 0.359 becomes 36. This call does not fire
        // seekBarChanged, so the listener is not told again.
        seekbar.setSeekBarProgress(volume);
        // Redraws the icon so that a volume of exactly 0 shows a mute variant. Like every setVoice
        // call, this needs the host listener already set.
        setVoice();
    }

    public void initSpecialImage() {
        // Resets the toggle so that the next tap on the effect button sends true to
        // onClickMatterFX.
        isShowSpecial = false;
        ivSpecial.setImageResource(R.mipmap.effect);
    }


    private void setIvCutClickEnable(boolean b) {
        // With clickable false, touches no longer reach the shared click listener; the image swap
        // shows the state.
        ivCut.setClickable(b);
        if (b) {
            ivCut.setImageResource(R.mipmap.cutclip);
        } else {
            ivCut.setImageResource(R.mipmap.cutclip_disable);
        }
    }

    private void setVoice() {
        // Image clips have no sound, so the voice button shows the cut_area icon and ignores
        // volume. For other clips, the focus variants mark an open seek bar; for example, volume 0
        // with the seek bar visible gives mute_focus.
        if (onMedioClipMatterMenuClick.isImage()) {
            ivVoice.setImageResource(R.mipmap.cut_area);
        } else {
            // Seek bar values are whole percents divided by 100, so this is 0 only when the slider
            // is at 0.
            boolean b = volume == 0;
            if (seekbar.getVisibility() == VISIBLE) {
                if (b) {
                    ivVoice.setImageResource(R.mipmap.mute_focus);
                } else {
                    ivVoice.setImageResource(R.mipmap.voice_focus);
                }
            } else {
                if (b) {
                    ivVoice.setImageResource(R.mipmap.mute);
                } else {
                    ivVoice.setImageResource(R.mipmap.voice);
                }
            }
        }
    }

    private void findView(View inflate) {
        ivSpecial = inflate.findViewById(R.id.mv_medioclip_matter_menu_iv_special);
        ivCut = inflate.findViewById(R.id.mv_medioclip_matter_menu_iv_cut);
        ivDelete = inflate.findViewById(R.id.mv_medioclip_matter_menu_iv_delete);
        ivCopy = inflate.findViewById(R.id.mv_medioclip_matter_menu_iv_copy);
        ivVoice = inflate.findViewById(R.id.mv_medioclip_matter_menu_iv_voice);
        lin = inflate.findViewById(R.id.lin);
        seekbar = inflate.findViewById(R.id.mv_medioclip_matter_menu_seekbar);

    }

    private void setListener() {
        ivSpecial.setOnClickListener(click);
        ivVoice.setOnClickListener(click);
        ivDelete.setOnClickListener(click);
        ivCut.setOnClickListener(click);
        ivCopy.setOnClickListener(click);
        // All volume changes made in the seek bar flow back through seekBarViewListener.
        seekbar.setCallback(seekBarViewListener);
    }

    /**
     * Called once per finger release or mute-icon tap in the seek bar, with the new fraction, for
     * example 0.36 for 36 percent.
     */
    CXESeekBarView.CXESeekBarViewListener seekBarViewListener = new CXESeekBarView.CXESeekBarViewListener() {
        @Override
        public void seekBarChanged(double percent) {
            volume = percent;
            setVoice();
            onMedioClipMatterMenuClick.onChangeVoice(volume);
        }

        // Runs whenever the seek bar is set GONE, including from hideSeekBar and the click
        // handlers below.
        @Override
        public void hide() {

        }
    };

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Until the host registers a listener, every button tap is ignored.
            if (onMedioClipMatterMenuClick == null) {
                return;
            }

            if (view.getId() == R.id.mv_medioclip_matter_menu_iv_special) {
                // Flips the effect state before reporting it, so the first tap sends true and the
                // next sends false.
                isShowSpecial = !isShowSpecial;
                onMedioClipMatterMenuClick.onClickMatterFX(isShowSpecial);
                if (isShowSpecial) {
                    ivSpecial.setImageResource(R.mipmap.effect_focus);
                } else {
                    ivSpecial.setImageResource(R.mipmap.effect);
                }
                // Closes the volume panel; setVoice then drops the focus variant of the voice
                // icon.
                seekbar.setVisibility(View.GONE);
                setVoice();
            } else if (view.getId() == R.id.mv_medioclip_matter_menu_iv_cut) {
                // The cut button stays disabled until the host calls updateCutImage(true).
                ivCut.setClickable(false);
                onMedioClipMatterMenuClick.onClickCut();
                seekbar.setVisibility(View.GONE);
                setVoice();
            } else if (view.getId() == R.id.mv_medioclip_matter_menu_iv_delete) {
                // The button is blocked only while the synchronous onClickDelete call runs and is
                // re-enabled right after it returns.
                ivDelete.setClickable(false);
                onMedioClipMatterMenuClick.onClickDelete();
                seekbar.setVisibility(View.GONE);
                setVoice();
                ivDelete.setClickable(true);
            } else if (view.getId() == R.id.mv_medioclip_matter_menu_iv_voice) {
                // The voice button closes an open seek bar. Otherwise, image clips get
                // onClickVoice instead of the slider, and other clips open the slider.
                if (seekbar.getVisibility() == View.VISIBLE) {
                    seekbar.setVisibility(View.GONE);
                } else {
                    if (onMedioClipMatterMenuClick.isImage()) {
                        onMedioClipMatterMenuClick.onClickVoice();
                    } else {
                        seekbar.setVisibility(View.VISIBLE);
                    }
                }
                setVoice();
            } else if (view.getId() == R.id.mv_medioclip_matter_menu_iv_copy) {
                // Copy leaves the seek bar as it is and only refreshes the icon.
                onMedioClipMatterMenuClick.onClickCopy();
                setVoice();
            }
        }
    };


    private OnMedioClipMatterMenuClick onMedioClipMatterMenuClick = null;

    public void setOnMedioClipMatterMenuClick(OnMedioClipMatterMenuClick onMedioClipMatterMenuClick) {
        this.onMedioClipMatterMenuClick = onMedioClipMatterMenuClick;
    }

    /**
     * isImage is a query rather than an event; setVoice and the voice click use it to choose
     * between volume handling and image handling.
     */
    public interface OnMedioClipMatterMenuClick {
        void onClickMatterFX(boolean isShow);

        void onClickVoice();

        void onChangeVoice(double volume);

        void onClickCut();

        void onClickDelete();

        void onClickCopy();

        boolean isImage();
    }
}
