/*
 * A row of six media buttons (redo, undo, play, previous, next, add) inflated from a layout, each
 * forwarding its click to one CXEMediaControlListener. The constructor inflates the layout, binds
 * the views, applies the themed background colour, then attaches the shared click handler. That
 * order is needed because the handler is attached to fields that findView fills. The
 * setPlay...Enadble methods change clickability and swap each icon between an active and an
 * inactive resource; they leave the enabled state alone.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;

public class CXEMediaControlView extends RelativeLayout {

    /**
     * ivRedo is bound to the back id and ivUndo to the cancel id; the click handler uses the same
     * pairing.
     */
    private ImageView ivRedo, ivUndo, ivPlay, ivPlayLast, ivPlayNext, ivAdd;
    private CXEMediaControlListener listener;
    private RelativeLayout re;

    public CXEMediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = LayoutInflater.from(context)
                .inflate(R.layout.mv_media_control, this);
        findView(v);

        re.setBackgroundColor(CXECommonDefine.getInstance().getColor().ViewBackground);

        setListener();
    }

    private void findView(View v) {
        ivRedo = v.findViewById(R.id.mv_media_control_iv_back);
        ivUndo = v.findViewById(R.id.mv_media_control_iv_cancel);
        ivPlay = v.findViewById(R.id.mv_media_control_iv_play);
        ivPlayLast = v.findViewById(R.id.mv_media_control_iv_play_last);
        ivPlayNext = v.findViewById(R.id.mv_media_control_iv_play_next);
        // Inflating with this as the attached root returns this, so v and this are the same view
        // and both lookups search the same tree.
        ivAdd = findViewById(R.id.mv_media_control_iv_add);
        re = v.findViewById(R.id.re);

        // The previous button starts with its inactive icon until setPlayLastEnadble(true) is
        // called.
        ivPlayLast.setImageResource(R.mipmap.icon_controls_last);

    }

    private void setListener() {
        ivPlayNext.setOnClickListener(click);
        ivPlay.setOnClickListener(click);
        ivPlayLast.setOnClickListener(click);
        ivUndo.setOnClickListener(click);
        ivRedo.setOnClickListener(click);
        ivAdd.setOnClickListener(click);
    }

    public void setOnMediaControlListener(CXEMediaControlListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks are dropped while no listener is set; each of the six ids calls exactly one listener
     * method.
     */
    OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener == null)
                return;
            if (v.getId() == R.id.mv_media_control_iv_back) {
                // The button is enabled again after the synchronous callback returns. Any
                // setPlayRedoEnadble(false) made inside redo() is kept; undo below
                // behaves the same way.
                ivRedo.setEnabled(false);
                listener.redo();
                ivRedo.setEnabled(true);
            } else if (v.getId() == R.id.mv_media_control_iv_cancel) {
                ivUndo.setEnabled(false);
                listener.undo();

                ivUndo.setEnabled(true);
            } else if (v.getId() == R.id.mv_media_control_iv_play) {
                listener.play();

            } else if (v.getId() == R.id.mv_media_control_iv_play_last) {
                listener.last();

            } else if (v.getId() == R.id.mv_media_control_iv_play_next) {
                listener.next();

            } else if (v.getId() == R.id.mv_media_control_iv_add) {
                listener.add();
            }

        }
    };

    public interface CXEMediaControlListener {
        void play();

        void redo();

        void undo();

        void last();

        void next();

        void add();
    }

    /**
     * Only clickability changes here; the icon stays as setPlayPlayEnable or setPlayImage last
     * left it.
     */
    public void setPlayEnadble(boolean enadble) {
        ivPlay.setClickable(enadble);
    }

    /**
     * Clickability and icon change together: true shows the drawable icon, false the mipmap one.
     * The next, add, redo and undo setters follow the same pattern.
     */
    public void setPlayLastEnadble(boolean enadble) {
        ivPlayLast.setClickable(enadble);
        if (enadble) {
            ivPlayLast.setImageResource(R.drawable.icon_last);

        } else {
            ivPlayLast.setImageResource(R.mipmap.icon_controls_last);
        }
    }

    public void setPlayNextEnadble(boolean enadble) {
        ivPlayNext.setClickable(enadble);
        if (enadble) {
            ivPlayNext.setImageResource(R.drawable.icon_next);

        } else {
            ivPlayNext.setImageResource(R.mipmap.icon_controls_next);
        }
    }


    public void setPlayAddEnadble(boolean enadble) {
        ivAdd.setClickable(enadble);
        if (enadble) {
            ivAdd.setImageResource(R.drawable.icon_add);

        } else {
            ivAdd.setImageResource(R.mipmap.icon_add_no);
        }
    }

    public void setPlayRedoEnadble(boolean enadble) {
        ivRedo.setClickable(enadble);
        if (enadble) {
            ivRedo.setImageResource(R.drawable.icon_redu);

        } else {
            ivRedo.setImageResource(R.mipmap.icon_controls_cancel);
        }
    }

    public void setPlayUndoEnadble(boolean enadble) {
        ivUndo.setClickable(enadble);
        if (enadble) {
            ivUndo.setImageResource(R.drawable.icon_undo);

        } else {
            ivUndo.setImageResource(R.mipmap.icon_controls_back);
        }
    }

    /**
     * Unlike the other setters, both icons here come from mipmap resources, with play_on used
     * while clickable.
     */
    public void setPlayPlayEnable(boolean enable) {
        ivPlay.setClickable(enable);
        if (enable) {
            ivPlay.setImageResource(R.mipmap.icon_controls_play_on);
        } else {
            ivPlay.setImageResource(R.mipmap.icon_controls_play);
        }
    }

    /**
     * Replaces the play icon without changing clickability; a later setPlayPlayEnable call
     * replaces it again.
     */
    public void setPlayImage(int image) {
        ivPlay.setImageResource(image);
    }
}
