/*
 * Shows the transition effects as checkable thumbnails, with the transition time view below them.
 * Clicking a thumbnail moves the check mark, shows the time view only for a non-zero position when
 * canAddTranslateFx is set, and passes the choice and the current duration to the listener. Time
 * picked in the time view only updates duration, which is reported again when this view goes from
 * visible to gone. initView() builds the list and adapter; until then setCurrentIndex only updates
 * visibility and fields.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEFxCreatorImpl;
import com.ixnevex.cxeeditor.impl.data.CXESpacialTypeMode;

import java.util.ArrayList;
import java.util.List;

public class CXETranslationView extends LinearLayout {
    private List<CXESpacialTypeMode> list;
    private RecyclerView rcvImage, rcvType;
    private CXEClipSpecialImageAdapter adapterImage;
    private Context context;
    private CXETranslationViewListener listener;
    /**
     * Position of the checked thumbnail; position 0 is the no-effect entry.
     */
    private int index;
    private boolean canAddTranslateFx = false;
    /**
     * Transition time in seconds; the time view callback and updateProgressTime overwrite it.
     */
    private double duration = CXEPreparetValue.transitionDuration;
    private CXETranslationTimeView mvTranslationTimeView;

    /**
     * 特效adapter的回调接口
     */
    CXESpecialImageAdapterCallback callback = new CXESpecialImageAdapterCallback() {
        @Override
        public void click(int position) {
            // Clicking the already checked item does nothing.
            if (index != position) {

                if (position != 0) {
                    if (canAddTranslateFx) {
                        mvTranslationTimeView.setVisibility(VISIBLE);
                    } else {
                        mvTranslationTimeView.setVisibility(GONE);
                    }
                } else {
                    mvTranslationTimeView.setVisibility(GONE);
                }

                // Only the old and new rows are rebound.
                list.get(index).setChecked(false);
                adapterImage.notifyItemChanged(index);
                index = position;
                list.get(index).setChecked(true);
                adapterImage.notifyItemChanged(index);
                if (listener != null) {
                    listener.changeSpecial(index, duration);
                }
            }
        }
    };

    CXETranslationTimeView.CXETranslationTimeViewListener translationTimeViewListener = new CXETranslationTimeView.CXETranslationTimeViewListener() {

        @Override
        public void changeTranslationTime(double t) {
            // Only stored here; it is reported on the next selection or when the view is hidden.
            duration = t;
        }
    };

    public CXETranslationView(Context context) {
        super(context);
    }

    public CXETranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = View.inflate(context, R.layout.mv_special, this);
        findView(view);
        setView(context);
    }

    public void hide() {
        // Calls the superclass directly, so the override below reports no duration.
        super.setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Reports only on a visible-to-gone change; INVISIBLE or a repeated GONE does not report.
        if (getVisibility() == VISIBLE && visibility == GONE) {
            if (listener != null) {
                listener.changeTranslationDuration(duration);
            }
        }
        super.setVisibility(visibility);
    }

    public void initView() {
        setList();
        adapterImage = new CXEClipSpecialImageAdapter(context, list, callback);
        rcvImage.setAdapter(adapterImage);

    }

    /**
     * 转场时间控件更新最大可调整时间
     *
     * @param d
     */
    public void updateProgressMaxTime(double d) {
        mvTranslationTimeView.updateMaxTime(d);
    }
    public void updateProgressTime(double d) {
        duration = d;
        mvTranslationTimeView.setCurrentTime(d);
    }

    public void setCurrentIndex(boolean b, int idx) {
        // Item 0, the no-effect entry, never shows the time view.
        if (b && idx != 0) {
            mvTranslationTimeView.setVisibility(VISIBLE);
        } else {
            mvTranslationTimeView.setVisibility(GONE);
        }
        canAddTranslateFx = b;
        index = idx;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {//第一个无效果元素，独立设置
                    // b also decides whether the no-effect entry can be checked.
                    list.get(i).setCanCheck(b);
                }
                if (i == idx) {
                    list.get(i).setChecked(true);
                } else
                    list.get(i).setChecked(false);
            }
            // Refreshes every row because any checked flag may have changed.
            adapterImage.notifyDataSetChanged();
        }
    }

    public void setListener(CXETranslationViewListener listener) {
        this.listener = listener;
    }

    private void findView(View view) {
        rcvImage = (RecyclerView) view.findViewById(R.id.mv_special_rcv_image);
        rcvType = (RecyclerView) view.findViewById(R.id.mv_special_rcv_type);
        mvTranslationTimeView = (CXETranslationTimeView) view.findViewById(R.id.mv_mediaclip_mv_translation_time);
    }

    private void setView(Context context) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // rcvType gets a layout manager but no adapter here.
        rcvType.setLayoutManager(manager);

        manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvImage.setLayoutManager(manager);
        mvTranslationTimeView.setTranslationTimeViewListener(translationTimeViewListener);
    }


    public int getIndex() {
        // Returns the bar's count of highlighted nodes, not the selected thumbnail position.
        return mvTranslationTimeView.getIndex();
    }

    private void setList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        CXEFxCreatorImpl fxCreator = CXEEditGlobal.getInstance().getFxCreator();

        // Appends one entry per transition in fxCreator's order, so on an empty list the thumbnail
        // position equals the transition index.
        for (int i = 0; i < fxCreator.transitionCount(); i++) {
            CXESpacialTypeMode spacialTypeMode = new CXESpacialTypeMode();
            spacialTypeMode.setName(fxCreator.transitionName(i));
            spacialTypeMode.setRes(fxCreator.transitionImage(i));
            list.add(spacialTypeMode);
        }
    }

    /**
     * changeSpecial gets the selected position and duration when a thumbnail is chosen;
     * changeTranslationDuration gets the duration when the view is hidden.
     */
    interface CXETranslationViewListener {
        void changeSpecial(int index, double duration);

        void changeTranslationDuration(double duration);
    }
}
