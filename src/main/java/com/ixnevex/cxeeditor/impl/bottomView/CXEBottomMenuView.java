/*
 * Runs the editor's bottom panel area: one inflated layout holds a main menu bar, clip and audio
 * menus, text, animation and music pickers, template, transition and clip-effect panels and a
 * volume seek bar, and the methods here decide which of them are visible at any moment. Clicks
 * from the child views come back through the anonymous listener fields, which forward them to one
 * CXEOnMediaClipMenuViewListener and then show or hide panels. Picker lists are built on a worker
 * thread in initData and attached to their RecyclerViews on the main thread through a Handler.
 * lastTextItem and lastAnimationItem hold the highlighted picker entry and are cleared each time
 * those pickers are hidden. When a panel opens, or when updateFxPannel runs, its selection
 * (filter, mask, matte, transition, speed, titles, trailer) is read back from the current timeline
 * clip or from the listener.
 */
package com.ixnevex.cxeeditor.impl.bottomView;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevex.cxedata.interfaces.Common.CXEPreparetValue;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxGaussianBlurDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxMosaicDataInterface;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxStencilData;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxWipeDataInterface;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDescription;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineGeoinformationDisplayStatusType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEAppSetTools;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplate;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTexture;
import com.ixnevex.cxeeditor.impl.cgView.CXEClipTextView;
import com.ixnevex.cxeeditor.impl.cgView.CXEFonts;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationDataManager;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationGroup;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationItem;
import com.ixnevex.cxeeditor.impl.data.CXEEditFxPannelType;
import com.ixnevex.cxeeditor.impl.data.CXEEditGlobal;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXEMatteDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETitlesDataManager;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.data.CXETralierDataManager;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Built from XML through the (Context, AttributeSet) constructor. setOnMediaClipMenuViewListener
 * must be called before the panel-switching methods and many of the click callbacks are used,
 * because several of them call listener without checking it for null.
 */
public class CXEBottomMenuView extends LinearLayout {

    /**
     * rcvTextType is the horizontal list of text categories; rcvNews, rcvFlower and rcvEdcations
     * are five-column grids of templates, shown one at a time from the text category picker.
     */
    private RecyclerView rcvTextType, rcvAnimation, rcvNews, rcvFlower, rcvEdcations;
    /**
     * rcvAnimationSecond is a five-column grid of the items in the chosen animation group;
     * rcMusicPannel is the horizontal four-entry audio picker.
     */
    private RecyclerView rcvAnimationSecond, rcMusicPannel;
    private CXEMediaClipBottomMenuView mvBottomMenu;
    private CXEMediaClipMatterMenuView mvMatterMenu;
    private CXEMediaClipAudioMenuView mvAudioMenu;
    private CXEClipTextView mvTextColor;
    private CXEOnMediaClipMenuViewListener listener;
    private CXETranslationView mvTranslationView;
    private CXETemplateView mvTemplate;
    private ImageView ivGifFinish;
    /**
     * Index into listAddText of the highlighted text category, or -1 when none. Every hide path
     * clears that item's selected flag and notifies addTextAdapter before setting this back to -1,
     * so the old cell is redrawn unhighlighted.
     */
    private int lastTextItem = -1;
    /**
     * Index into listAnimationItems of the highlighted animation group, or -1 when none, kept
     * under the same clearing rule as lastTextItem.
     */
    private int lastAnimationItem = -1;
    private View viewDivider;

    //动画特效
    public int animationFirstIndex = 0;
    /**
     * Created on first use by getAnimationDataManager rather than here, because context is only
     * assigned inside the constructor body.
     */
    private CXECGAnimationDataManager animationDataManager = null;

    /**
     * Lazily creates the manager from the view's context on first call. initData calls it from the
     * worker thread, and animationSecondListAtIndex calls it later from click handlers, so both
     * share one instance.
     */
    public CXECGAnimationDataManager getAnimationDataManager() {
        if (null == animationDataManager) {
            animationDataManager = CXECGAnimationDataManager.getInstance(context);
        }

        return animationDataManager;
    }

    /**
     * One entry per CXECGAnimationGroup, in the same order as getAnimationList, so an index taken
     * from this picker is also a valid group index for animationSecondListAtIndex.
     */
    private List<CXESubFunctionItemModel> listAnimationItems;

    /**
     * True while the clip edit menu opened by showMatterMenu is on screen.
     */
    public boolean getMatterMenuIsShow() {
        return mvMatterMenu.getVisibility() == VISIBLE;
    }

    /**
     * True while the audio menu opened by showAudioMenu is on screen.
     */
    public boolean getAudioMenuIsShow() {
        return mvAudioMenu.getVisibility() == VISIBLE;
    }

    /**
     * True while the background-music volume bar opened by clickThemBgmVoice is on screen.
     */
    public boolean getSeekbarIsShow() {
        return seekbar.getVisibility() == VISIBLE;
    }

    // 属性设置
    public void setSeekBarVolume(double volume) {
        seekbar.setSeekBarProgress(volume);
    }

    public boolean getCheckTextTypeIsShow() {
        return rcvTextType.getVisibility() == VISIBLE;
    }

    /**
     * Refreshes only the one panel that is visible, checked in the order template, clip effects,
     * transition; when none of the three is visible nothing is read.
     */
    public void updateFxPannel() {
        if (mvTemplate.getVisibility() == VISIBLE) {
            updateProjectTemplateState();
        } else if (mvMatterSpecial.getVisibility() == VISIBLE) {
            updateMatterFilterAndMaskState();

        } else if (mvTranslationView.getVisibility() == VISIBLE) {
            updateTranslateState();

        }
    }

    /**
     * Only the template panel is refreshed here; a visible clip-effect or transition panel keeps
     * its old selection until updateFxPannel runs.
     */
    public void updateCurrentClip() {
        if (mvTemplate.getVisibility() == VISIBLE) {
            updateProjectTemplateState();
        }
    }

    /**
     * Passes initialisation on to the template, transition and clip-effect panels, which are found
     * in findView and must exist before this is called.
     */
    public void initView() {
        mvTemplate.initView();
        mvTranslationView.initView();
        mvMatterSpecial.initView();
    }

    /**
     * The checks run in a fixed order, so the text category picker wins over every other panel and
     * maps to TimelineFilter. The clip-effect panel reports its own sub-type, and the template
     * panel is never consulted, so it yields Unknown.
     */
    public CXEEditFxPannelType currentFxPannelType() {
        if (rcvTextType.getVisibility() == VISIBLE) {
            return CXEEditFxPannelType.TimelineFilter;

        } else if (mvTranslationView.getVisibility() == VISIBLE) {
            return CXEEditFxPannelType.Translate;

        } else if (mvMatterSpecial.getVisibility() == VISIBLE) {
            return mvMatterSpecial.currentFxPannelType();

        } else {
            return CXEEditFxPannelType.Unknown;
        }
    }

    public void setOnMediaClipMenuViewListener(CXEOnMediaClipMenuViewListener listener) {
        this.listener = listener;
    }

    /**
     * Volume bar for background music; clickThemBgmVoice shows it in place of the main menu bar.
     */
    private CXESeekBarView seekbar;
    /**
     * Clip-effect panel offering filter, mask, matte, speed and address, filled from the current
     * clip by setMatterFilterAndMask and setSpeed.
     */
    private CXEMatteSpecialView mvMatterSpecial;
    /**
     * Tap handler for the finish button that gifSelectedListener and showEditAnimation reveal; it
     * forwards straight to listener with no null check.
     */
    ImageView.OnClickListener click = new ImageView.OnClickListener() {

        @Override
        public void onClick(View v) {
            listener.onClickAnimationFinish();
        }
    };
    /**
     * Relays volume changes and the hide request of the background-music bar; both calls are
     * dropped while no listener is set.
     */
    CXESeekBarView.CXESeekBarViewListener seekBarViewListener = new CXESeekBarView.CXESeekBarViewListener() {
        @Override
        public void seekBarChanged(double voice) {
            if (listener != null) {
                listener.BackGroudMusicChangeVolume(voice);
            }
        }

        @Override
        public void hide() {
            if (listener != null) {
                listener.hideBackGroudMusicSeekBar();
            }
        }
    };
    /**
     * Relays each clip-effect panel event to listener. isImage answers false while no listener is
     * set, so the panel then treats the clip as not an image.
     */
    CXEMatteSpecialView.CXEMatteSpecialViewListener onMatterSpecialVieListener = new CXEMatteSpecialView.CXEMatteSpecialViewListener() {
        @Override
        public void changeFilter(int index) {
            if (listener != null) {
                listener.onChangeMatterFilterFx(index);
            }
        }

        @Override
        public void changeMask(int index) {
            if (listener != null) {
                listener.onChangeMatterMaskFx(index);
            }
        }

        @Override
        public void changeMatte(int index) {
            if (listener != null) {
                listener.onChangeMatterMattaFx(index);
            }
        }

        @Override
        public void onClickShowMask() {
            if (listener != null) {
                listener.onClickShowMask();
            }
        }

        @Override
        public void onClickHideMask() {
            if (listener != null) {
                listener.onClickHideMask();
            }
        }

        @Override
        public void onClickAddress(boolean show) {
            if (listener != null) {
                listener.onClickAddress(show);
            }

        }

        @Override
        public void onClickSpeed() {
            if (listener != null) {
                listener.onClickSpeed();
            }

        }

        @Override
        public boolean isImage() {
            if (listener != null) {
                return listener.isImage();
            }

            return false;
        }
    };
    /**
     * Each change callback forwards the chosen index and then calls showBottomMenu, which hides
     * the template panel; picking a filter, template, matte, titles or trailer therefore closes
     * the panel and returns to the main bar.
     */
    CXETemplateView.CXETemplateViewListener onTemplateViewListener = new CXETemplateView.CXETemplateViewListener() {
        @Override
        public void changeProjectFilter(int index) {
            if (listener != null) {
                listener.onChangeProjectFx(index);
            }

            showBottomMenu();
        }

        @Override
        public void changeTemplate(int index) {
            if (listener != null) {
                listener.onChangeProjectTemplate(index);
            }

            showBottomMenu();
        }

        @Override
        public void changeMatte(int index) {
            if (listener != null) {
                listener.onChangeTranslateMatte(index);
            }

            showBottomMenu();
        }

        @Override
        public void changeTitles(int index) {
            if (listener != null) {
                listener.onChangeTitles(index);
            }

            showBottomMenu();
        }

        @Override
        public void changeTrailer(int index) {
            if (listener != null) {
                listener.onChangeTrailer(index);
            }

            showBottomMenu();
        }

        @Override
        public void selectedIsFilter(boolean isFilter, boolean isMatte, boolean isTitiles) {
            // Chooses which timeline overlay to show. A titles selection turns both overlays off
            // even when isFilter or isMatte is set: isFilter true with isTitiles true falls to the
            // last branch and sends false, false. listener is not checked for null here.
            if (isFilter && !isTitiles) {
               //timlinefx 透出特效操作
                listener.showTimelineFXOut(true);
                listener.showTimelineMatteOut(false);

            } else if (isMatte && !isTitiles) {
                listener.showTimelineMatteOut(true);
                listener.showTimelineFXOut(false);

            } else {
                listener.showTimelineFXOut(false);
                listener.showTimelineMatteOut(false);
            }
        }

        // Unlike the change callbacks, hide does not call showBottomMenu, so restoring the panels
        // is left to the listener.
        @Override
        public void hide() {
            if (listener != null) {
                listener.hideProjectTemplateView();
            }

        }
    };
    /**
     * Forwards the transition choice and its duration; this view itself does not hide the
     * transition panel, so the user can keep adjusting it.
     */
    CXETranslationView.CXETranslationViewListener onTranslationViewListener = new CXETranslationView.CXETranslationViewListener() {
        @Override
        public void changeSpecial(int index, double duration) {
            if (listener != null) {
                listener.onChangeTranslateFx(index, duration);
            }
        }

        @Override
        public void changeTranslationDuration(double duration) {
            if (listener != null) {
                listener.onChangeTranslateDuration(duration);
            }

        }
    };
    /**
     * Both adapters are created in the main-thread runnable posted by initData and stay null until
     * it runs; the selection clearing code only reaches them once lastTextItem or
     * lastAnimationItem is not -1, which needs an adapter callback first.
     */
    private CXESubFunctionAdapter addTextAdapter;
    private CXESubFunctionAdapter addGifsAdapter;

    CXESubFunctionSlectListener medioClipAddTextListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            // -1 is ignored so that no list is indexed and no panel is switched.
            if (-1 == index) {
                return;
            }

            // An entry is highlighted at most once: tapping a new entry selects it and clears the
            // previous one, while tapping the highlighted entry again changes nothing here.
            // Example: lastTextItem 1 and a tap on 2 leaves 2 selected, 1 cleared and lastTextItem
            // 2; the branches below run in both cases.
            if (!listAddText.get(index).isSelected()) {
                listAddText.get(index).setSelected(true);
                addTextAdapter.notifyItemChanged(index);

                if (lastTextItem != -1) {
                    listAddText.get(lastTextItem).setSelected(false);
                    addTextAdapter.notifyItemChanged(lastTextItem);
                }

                lastTextItem = index;
            }

            boolean isWatermarkItem = false;

            // When watermark handling is on, the watermark entry follows flower at index 3.
            if (CXEAppSetTools.getInstance().isHandleWatermark() && index == 3) {
                isWatermarkItem = true;
            }

            // Text and watermark both replace every other panel with the text editor mvTextColor
            // and turn off the timeline time display before the listener is told which one was
            // picked.
            if (0 == index || isWatermarkItem) {
                mvBottomMenu.setVisibility(GONE);
                mvTemplate.setVisibility(GONE);
                mvTranslationView.setVisibility(GONE);
                mvMatterMenu.setVisibility(GONE);
                mvAudioMenu.setVisibility(GONE);
                listener.onChangeMVTimeVisible(false);
                mvTextColor.setVisibility(VISIBLE);
                rcvNews.setVisibility(GONE);
                rcvEdcations.setVisibility(GONE);
                rcvFlower.setVisibility(GONE);
                rcvTextType.setVisibility(GONE);
                viewDivider.setVisibility(GONE);
                seekbar.setVisibility(GONE);
                mvMatterSpecial.setVisibility(GONE);

                // The watermark entry opens watermark template 0; plain text first resets the
                // editor colour to opaque white (ARGB 0xffffffff) and then asks the listener to
                // start a title.
                if (isWatermarkItem) {
                    // 水印
                    listener.onClickWatermarkTemplate(0);

                } else {
                    // 文字
                    mvTextColor.setColor(0xffffffff);

                    if (listener != null) {
                        listener.onClickTittleword();
                    }
                }
            } else if (1 == index) {
                // Index 1 is the news entry, so only the news grid is shown.
                rcvNews.setVisibility(VISIBLE);
                rcvFlower.setVisibility(GONE);
                rcvEdcations.setVisibility(GONE);

            } else if (3 == index || 4 == index) {
                // Education is the last entry of listAddText: index 3 when the watermark entry is
                // absent, index 4 when it is present, since index 3 is caught above in that case.
                // Its grid appears only when isShowEducations is set, while the news and flower
                // grids are hidden either way.
                rcvNews.setVisibility(GONE);
                rcvFlower.setVisibility(GONE);
                if (CXEAppSetTools.isShowEducations) {
                    rcvEdcations.setVisibility(VISIBLE);
                }

            } else if (2 == index) {
                // Index 2 is the flower entry, matching the order in which initData appends the
                // entries.
                rcvNews.setVisibility(GONE);
                rcvFlower.setVisibility(VISIBLE);
                rcvEdcations.setVisibility(GONE);
            }

            // Runs after every accepted tap, including a repeat tap on the highlighted entry, so
            // the listener can refresh its buttons against the new panel state.
            listener.updateButtonViewState();
        }
    };

    /**
     * Uses the same select-once highlighting as the text picker, then fills the second-level grid
     * with the tapped group's items.
     */
    CXESubFunctionSlectListener gifsSelectedListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            if (-1 == index) {
                return;
            }

            if (!listAnimationItems.get(index).isSelected()) {
                listAnimationItems.get(index).setSelected(true);
                addGifsAdapter.notifyItemChanged(index);

                if (lastAnimationItem != -1) {
                    listAnimationItems.get(lastAnimationItem).setSelected(false);
                    addGifsAdapter.notifyItemChanged(lastAnimationItem);
                }

                lastAnimationItem = index;
            }

            // A new adapter is built on each tap; animationSecondListAtIndex also stores the group
            // index in animationFirstIndex, which pairs it with the item index later sent by
            // gifSelectedListener.
            CXECGModelAdapter adapter = new CXECGModelAdapter(context
                    , animationSecondListAtIndex(index)
                    , gifSelectedListener);
            rcvAnimationSecond.setAdapter(adapter);
            rcvAnimationSecond.setVisibility(VISIBLE);
        }
    };

    /**
     * Indices follow listMusicItems in initData: 0 record, 1 local audio, 2 effect, 3 subject.
     * Entries 0 to 2 call listener without a null check.
     */
    CXESubFunctionSlectListener medioClipAudioEditListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            if (0 == index) {
                listener.onClickChooseAudio();

            } else if (1 == index) {
                listener.onClickAudioLocal();

            } else if (2 == index) {
                listener.onClickAudioEffort();

            } else if (3 == index) {
                // The subject entry hides the clip, audio and effect panels and the music picker
                // before telling the listener.
                mvMatterMenu.setVisibility(GONE);
                listener.onChangeMVTimeVisible(false);
                rcMusicPannel.setVisibility(GONE);
                mvMatterSpecial.setVisibility(GONE);
                mvAudioMenu.setVisibility(GONE);

                if (listener != null) {
                    listener.onClickAudioSubject();
                }
            }

            // Every audio tap, whatever its index, ends on showBottomMenu, which hides the music
            // picker and shows the main bar.
            showBottomMenu();
        }
    };

    /**
     * Forwards the grid index unchanged; the news grid stays visible, so the user can try several
     * templates in a row.
     */
    CXESubFunctionSlectListener newsSelectedListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            listener.onClickNewsTemplate(index);
        }
    };

    /**
     * Forwards the education grid index unchanged with no change to visibility.
     */
    CXESubFunctionSlectListener educationsSelectedListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            listener.onClickEducationsTemplate(index);
        }
    };
    /**
     * The flower grid is backed by the Joys template list, and its index is passed on unchanged.
     */
    CXESubFunctionSlectListener joysSelectedListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            listener.onClickTittleFlower(index);
        }
    };

    /**
     * Picking an animation item hides both animation pickers and the main bar and shows the finish
     * button, so isEditGif becomes true until showBottomMenu or showTranslationView hides that
     * button.
     */
    CXESubFunctionSlectListener gifSelectedListener = new CXESubFunctionSlectListener() {
        @Override
        public void select(int index) {
            rcvAnimationSecond.setVisibility(GONE);
            rcvAnimation.setVisibility(GONE);
            mvBottomMenu.setVisibility(GONE);
            ivGifFinish.setVisibility(VISIBLE);
            listener.onClickAnimationSecond(index);
        }
    };

    /**
     * Each tab handler shows its own picker, or hides it and clears its highlight, then hides
     * every other picker and panel, so at most one tab's content is open below the main bar.
     */
    CXEMediaClipBottomMenuView.OnMedioClipBottomMenuClick onMedioClipBottomMenuClick = new CXEMediaClipBottomMenuView.OnMedioClipBottomMenuClick() {
        @Override
        public void OnClickText(boolean isShow) {
            // Closing the text tab also clears the highlighted text category; the animation
            // highlight is cleared in both cases because the animation picker is hidden
            // regardless.
            if (isShow) {
                rcvTextType.setVisibility(VISIBLE);
            } else {
                rcvTextType.setVisibility(GONE);
                viewDivider.setVisibility(GONE);

                if (lastTextItem != -1) {
                    listAddText.get(lastTextItem).setSelected(false);
                    addTextAdapter.notifyItemChanged(lastTextItem);
                }
                lastTextItem = -1;
            }
            rcMusicPannel.setVisibility(GONE);
            mvTextColor.setVisibility(GONE);
            rcvNews.setVisibility(GONE);
            rcvEdcations.setVisibility(GONE);
            rcvFlower.setVisibility(GONE);
            rcvAnimation.setVisibility(GONE);
            if (lastAnimationItem != -1) {
                listAnimationItems.get(lastAnimationItem).setSelected(false);
                addGifsAdapter.notifyItemChanged(lastAnimationItem);
            }
            lastAnimationItem = -1;
            rcvAnimationSecond.setVisibility(GONE);
            mvTranslationView.setVisibility(GONE);
            mvTemplate.setVisibility(GONE);
            mvMatterSpecial.setVisibility(GONE);
            listener.updateButtonViewState();
        }

        // The template tab is handled by showTemplet, which also fills the panel from the project
        // state when it opens.
        @Override
        public void OnClickTemplet(boolean isVisible) {
            showTemplet(isVisible);
        }

        @Override
        public void OnClickGif(boolean isShow) {
            // Closing the animation tab clears the group highlight; the text highlight is cleared
            // in both cases because the text picker is hidden regardless.
            if (isShow) {
                rcvAnimation.setVisibility(VISIBLE);
            } else {
                rcvAnimation.setVisibility(GONE);

                if (lastAnimationItem != -1) {
                    listAnimationItems.get(lastAnimationItem).setSelected(false);
                    addGifsAdapter.notifyItemChanged(lastAnimationItem);
                }

                lastAnimationItem = -1;
            }
            rcvTextType.setVisibility(GONE);
            if (lastTextItem != -1) {
                listAddText.get(lastTextItem).setSelected(false);
                addTextAdapter.notifyItemChanged(lastTextItem);
            }
            lastTextItem = -1;
            viewDivider.setVisibility(GONE);
            mvTextColor.setVisibility(GONE);
            mvTranslationView.setVisibility(GONE);
            mvTemplate.setVisibility(GONE);
            mvMatterSpecial.setVisibility(GONE);
            rcvNews.setVisibility(GONE);
            rcvEdcations.setVisibility(GONE);
            rcvFlower.setVisibility(GONE);
            rcvAnimationSecond.setVisibility(GONE);
            rcMusicPannel.setVisibility(GONE);
        }

        @Override
        public void OnClickAudio(boolean isShow) {
            // Only the music picker follows isShow; both picker highlights are cleared because
            // their pickers are hidden.
            if (isShow) {
                rcMusicPannel.setVisibility(VISIBLE);
            } else {
                rcMusicPannel.setVisibility(GONE);
            }
            rcvTextType.setVisibility(GONE);
            viewDivider.setVisibility(GONE);
            mvTextColor.setVisibility(GONE);
            mvTranslationView.setVisibility(GONE);
            mvTemplate.setVisibility(GONE);
            mvMatterSpecial.setVisibility(GONE);
            rcvNews.setVisibility(GONE);
            rcvEdcations.setVisibility(GONE);
            rcvFlower.setVisibility(GONE);
            rcvAnimation.setVisibility(GONE);
            if (lastTextItem != -1) {
                listAddText.get(lastTextItem).setSelected(false);
                addTextAdapter.notifyItemChanged(lastTextItem);
            }
            lastTextItem = -1;
            if (lastAnimationItem != -1) {
                listAnimationItems.get(lastAnimationItem).setSelected(false);
                addGifsAdapter.notifyItemChanged(lastAnimationItem);
            }
            lastAnimationItem = -1;
            rcvAnimationSecond.setVisibility(GONE);
        }

        // Relays the playing state from the listener, which must be set by the time the main bar
        // asks.
        @Override
        public boolean isPlaying() {
            return listener.isPlaying();
        }
    };

    /**
     * Relays audio menu actions one to one; none of them check listener for null.
     */
    CXEMediaClipAudioMenuView.OnAudioClipClick onAudioClipClick = new CXEMediaClipAudioMenuView.OnAudioClipClick() {

        @Override
        public void onClickCut() {
            listener.onClickAudioCut();
        }

        @Override
        public void onTheme() {
            listener.onClickAudioTheme();
        }

        @Override
        public void onClickDelete() {
            listener.onClickAudioDelete();
        }

        @Override
        public void seekBarChanged(double value) {
            listener.onClickAudioChangeVoice(value);
        }

    };
    /**
     * Relays clip menu actions to listener when one is set, except onClickMatterFX, which opens or
     * closes the clip-effect panel itself.
     */
    CXEMediaClipMatterMenuView.OnMedioClipMatterMenuClick onMedioClipMatterMenuClick = new CXEMediaClipMatterMenuView.OnMedioClipMatterMenuClick() {
        @Override
        public void onClickCut() {
            if (listener != null) {
                listener.onClickCut();
            }
        }

        @Override
        public void onClickVoice() {
            if (listener != null) {
                listener.onClickVoice();
            }
        }

        @Override
        public void onClickMatterFX(boolean isShow) {
            // The panel is made visible first and then filled from the current clip, so
            // showMatteSpecial runs with filter, mask, matte and speed already set to the clip's
            // values.
            if (isShow) {
                mvMatterSpecial.setVisibility(VISIBLE);
                setMatterFilterAndMask();
                setSpeed();
                mvMatterSpecial.showMatteSpecial();

            } else {
                // hideMatteSpecial runs before the view is set GONE, while the panel is still
                // visible.
                mvMatterSpecial.hideMatteSpecial();
                mvMatterSpecial.setVisibility(GONE);
            }
        }

        @Override
        public void onChangeVoice(double value) {
            if (listener != null) {
                listener.onChangeVoice(value);
            }
        }

        @Override
        public void onClickDelete() {
            if (listener != null) {
                listener.onClickDelete();
            }
        }

        @Override
        public void onClickCopy() {
            if (listener != null) {
                listener.onClickCopy();
            }
        }

        @Override
        public boolean isImage() {
            if (null != listener) {
                return listener.isImage();
            }

            return false;
        }

    };
    /**
     * okClick finishes the title and returns to the main bar; font, colour and texture changes go
     * to listener without closing the editor.
     */
    CXEClipTextViewListener clipTextViewListener = new CXEClipTextViewListener() {
        @Override
        public void okClick() {
            if (listener != null) {
                listener.tittleFinished();
            }
            showBottomMenu();
        }

        @Override
        public void fontChange(int index) {
            if (listener != null) {
                listener.fontChanged(index);
            }
        }

        @Override
        public void colorChange(int index) {
            if (listener != null) {
                listener.colorChange(index);
                // The editor's state is reset only after a listener took the colour, so with no
                // listener the editor is left as it was.
                mvTextColor.resetState();
            }
        }

        @Override
        public void textureChange(String path) {
            if (listener != null) {
                listener.textureChanged(path);
            }
        }
    };
    /**
     * Holds three to five entries: text, news and flower, then watermark when isHandleWatermark()
     * is set, then education when isShowEducations is set. It is null until the worker thread in
     * initData builds it.
     */
    private List<CXESubFunctionItemModel> listAddText;
    private Context context;

    /**
     * Order matters: handler is created here on the constructing thread so that initData can post
     * back to it, findView must run before setView and setListener use the views, and setView
     * starts initData last.
     */
    public CXEBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler();
        // Passing this as the root attaches the inflated layout as this LinearLayout's children,
        // so findViewById on the returned view finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.mv_mediaclip_menu, this);
        findView(view);
        setView();
        setListener();
    }

    /**
     * Looks up every child panel by id from mv_mediaclip_menu; the casts require that each id in
     * that layout is the matching custom view class.
     */
    private void findView(View view) {

        rcvTextType = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_text);
        rcvNews = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_text_news);
        rcvEdcations = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_text_educations);
        rcvFlower = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_text_flower);

        rcvAnimation = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_animation);
        rcvAnimationSecond = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_animation_second);
        rcMusicPannel = (RecyclerView) view.findViewById(R.id.mv_mediaclip_rcv_music);

        mvTranslationView = (CXETranslationView) view.findViewById(R.id.mv_mediaclip_special_2);
        mvBottomMenu = (CXEMediaClipBottomMenuView) view.findViewById(R.id.mv_mediaclip_bottom_view);
        mvMatterMenu = (CXEMediaClipMatterMenuView) view.findViewById(R.id.mv_mediaclip_matter_view);
        mvAudioMenu = (CXEMediaClipAudioMenuView) view.findViewById(R.id.mv_mediaclip_audio_view);
        mvTextColor = (CXEClipTextView) view.findViewById(R.id.mv_mediaclip_textChange);
        mvMatterSpecial = (CXEMatteSpecialView) view.findViewById(R.id.mv_mediaclip_matter_special);
        viewDivider = view.findViewById(R.id.view_divide);

        ivGifFinish = (ImageView) view.findViewById(R.id.mv_medioclip_giffinish);
        seekbar = (CXESeekBarView) view.findViewById(R.id.mv_mediaclip_seekbar);
        mvTemplate = (CXETemplateView) view.findViewById(R.id.mv_mediaclip_template);
    }

    /**
     * Only hides the text editor; no other panel is shown in its place.
     */
    public void hideTextSelector() {
        mvTextColor.setVisibility(GONE);
    }

    /**
     * Text, animation and music pickers get horizontal linear layouts with the bottom background
     * colour; news, education, flower and second-level animation get grids with the item
     * background colour. Their adapters arrive later from initData.
     */
    private void setView() {
        rcvTextType.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvTextType.setLayoutManager(lm);

        rcvAnimation.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager lm2 = new LinearLayoutManager(context);
        lm2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvAnimation.setLayoutManager(lm2);

        // Column count shared by all four grids, so each grid row holds five templates or
        // animation items.
        int size = 5;

        GridLayoutManager glm = new GridLayoutManager(context, size);
        rcvNews.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
        rcvNews.setLayoutManager(glm);

        GridLayoutManager glm2 = new GridLayoutManager(context, size);
        rcvEdcations.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
        rcvEdcations.setLayoutManager(glm2);

        GridLayoutManager glm3 = new GridLayoutManager(context, size);
        rcvFlower.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
        rcvFlower.setLayoutManager(glm3);

        GridLayoutManager glm4 = new GridLayoutManager(context, size);
        rcvAnimationSecond.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomItemBackground);
        rcvAnimationSecond.setLayoutManager(glm4);

        rcMusicPannel.setBackgroundColor(CXECommonDefine.getInstance().getColor().CXEBottomBackground);
        LinearLayoutManager lm3 = new LinearLayoutManager(context);
        lm3.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcMusicPannel.setLayoutManager(lm3);

        initData();
    }

    /**
     * Assigned in the constructor before setView calls initData, so the worker runnable can always
     * post through it.
     */
    private Handler handler;

    /**
     * Builds every picker list on a worker thread and attaches the adapters only inside
     * handler.post, since RecyclerViews may only be changed on the thread that owns the views.
     */
    private void initData() {
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {

                listAddText = new ArrayList<CXESubFunctionItemModel>();
                CXESubFunctionItemModel itemModel = new CXESubFunctionItemModel();
                itemModel.setResId(R.mipmap.title_text);
                itemModel.setName(context.getString(R.string.subtitles_text));
                listAddText.add(itemModel);

                CXESubFunctionItemModel itemModel2 = new CXESubFunctionItemModel();
                itemModel2.setResId(R.mipmap.title_news);
                itemModel2.setName(context.getString(R.string.subtitles_news));
                listAddText.add(itemModel2);

                CXESubFunctionItemModel itemModel3 = new CXESubFunctionItemModel();
                itemModel3.setResId(R.mipmap.title_flower);
                itemModel3.setName(context.getString(R.string.subtitles_flower));
                listAddText.add(itemModel3);

                // The watermark entry is appended before the education entry, which produces the
                // index 3 and 4 handling in medioClipAddTextListener.
                if (CXEAppSetTools.getInstance().isHandleWatermark()) {
                    CXESubFunctionItemModel itemModel4 = new CXESubFunctionItemModel();
                    itemModel4.setResId(R.mipmap.title_watermark);
                    itemModel4.setName(context.getString(R.string.subtitles_watermark));
                    listAddText.add(itemModel4);
                }

                if (CXEAppSetTools.isShowEducations) {
                    CXESubFunctionItemModel itemModel4 = new CXESubFunctionItemModel();
                    itemModel4.setResId(R.mipmap.title_educations);
                    itemModel4.setName(context.getString(R.string.subtitles_educations));
                    listAddText.add(itemModel4);
                }

                //特效动画
                listAnimationItems = new ArrayList<CXESubFunctionItemModel>();

                // Each group's name is looked up as a string resource name in this package; a name
                // with no matching string makes getIdentifier return 0 and getString then throws
                // Resources.NotFoundException.
                Iterator iterator = getAnimationDataManager().getAnimationList().iterator();
                while (iterator.hasNext()) {
                    CXECGAnimationGroup gifDataModel = (CXECGAnimationGroup) iterator.next();
                    CXESubFunctionItemModel itemModel5 = new CXESubFunctionItemModel();
                    itemModel5.setBitmap(getAnimationDataManager().bitmapByIcon(gifDataModel.iconPath));
                    itemModel5.setName(context.getString(context.getResources().getIdentifier(gifDataModel.name, "string", context.getPackageName())));
                    listAnimationItems.add(itemModel5);
                }

                //背景音乐
                final List<CXESubFunctionItemModel> listMusicItems = new ArrayList<CXESubFunctionItemModel>();
                // The four audio entries are added in the order record, local, effect, subject,
                // which medioClipAudioEditListener relies on for its index checks.
                CXESubFunctionItemModel dataItem = new CXESubFunctionItemModel();
                dataItem.setResId(R.mipmap.audiorecord);
                dataItem.setName(context.getString(R.string.audio_record));
                listMusicItems.add(dataItem);

                CXESubFunctionItemModel dataItem2 = new CXESubFunctionItemModel();
                dataItem2.setResId(R.mipmap.audiolocal);
                dataItem2.setName(context.getString(R.string.audio_local));
                listMusicItems.add(dataItem2);

                CXESubFunctionItemModel dataItem3 = new CXESubFunctionItemModel();
                dataItem3.setResId(R.mipmap.audioeffect);
                dataItem3.setName(context.getString(R.string.audio_effect));
                listMusicItems.add(dataItem3);

                CXESubFunctionItemModel dataItem4 = new CXESubFunctionItemModel();
                dataItem4.setResId(R.mipmap.audiosubject);
                dataItem4.setName(context.getString(R.string.audio_subject));
                listMusicItems.add(dataItem4);

                //时事
                final List<CXECGItemModel> listNewsItems = new ArrayList<CXECGItemModel>();
                // One model per News template, carrying only its path from CXEBaseTemplate, in
                // template index order, so the grid index passed to onClickNewsTemplate matches
                // the template index.
                for (int i = 0; i < CXEBaseTemplate.getInstance(context).itemsCount(CXEBaseTemplateItemType.News); i++) {
                    CXECGItemModel model = new CXECGItemModel();
                    String file = CXEBaseTemplate.getInstance(context).getPath(i, CXEBaseTemplateItemType.News);
                    model.setPath(file);
                    listNewsItems.add(model);
                }

                //娱乐
                final List<CXECGItemModel> listFlowerItems = new ArrayList<CXECGItemModel>();
                // Joys templates fill the flower grid in the same way.
                for (int i = 0; i < CXEBaseTemplate.getInstance(context).itemsCount(CXEBaseTemplateItemType.Joys); i++) {
                    CXECGItemModel model = new CXECGItemModel();
                    String file = CXEBaseTemplate.getInstance(context).getPath(i, CXEBaseTemplateItemType.Joys);
                    model.setPath(file);
                    listFlowerItems.add(model);
                }

                //教育
                final List<CXECGItemModel> listEducationItems = new ArrayList<CXECGItemModel>();
                // Education templates are loaded even when isShowEducations is off; only their
                // grid visibility depends on the flag.
                for (int i = 0; i < CXEBaseTemplate.getInstance(context).itemsCount(CXEBaseTemplateItemType.Educations); i++) {
                    CXECGItemModel model = new CXECGItemModel();
                    String file = CXEBaseTemplate.getInstance(context).getPath(i, CXEBaseTemplateItemType.Educations);
                    model.setPath(file);
                    listEducationItems.add(model);
                }

                // The music, news, flower and education lists are final locals captured by this
                // runnable; listAddText and listAnimationItems are fields, which the select
                // listeners read directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        addTextAdapter = new CXESubFunctionAdapter(context, listAddText,
                                medioClipAddTextListener);
                        rcvTextType.setAdapter(addTextAdapter);

                        addGifsAdapter = new CXESubFunctionAdapter(context, listAnimationItems, gifsSelectedListener);
                        rcvAnimation.setAdapter(addGifsAdapter);

                        CXESubFunctionAdapter adapter = new CXESubFunctionAdapter(context, listMusicItems,
                                medioClipAudioEditListener);
                        rcMusicPannel.setAdapter(adapter);

                        CXECGModelAdapter adapter2 = new CXECGModelAdapter(context, listNewsItems,
                                newsSelectedListener);
                        rcvNews.setAdapter(adapter2);

                        CXECGModelAdapter adapter3 = new CXECGModelAdapter(context, listEducationItems,
                                educationsSelectedListener);
                        rcvEdcations.setAdapter(adapter3);

                        CXECGModelAdapter adapter4 = new CXECGModelAdapter(context, listFlowerItems,
                                joysSelectedListener);
                        rcvFlower.setAdapter(adapter4);

                        // The second-level grid is preloaded with group 0, which also resets
                        // animationFirstIndex to 0; this needs at least one animation group, since
                        // get(0) on an empty list throws.
                        CXECGModelAdapter adapter5 = new CXECGModelAdapter(context,
                                animationSecondListAtIndex(0), gifSelectedListener);
                        rcvAnimationSecond.setAdapter(adapter5);

                    }
                });
            }
        };

        // Submits the list building to a fixed pool of five threads from ThreadPoolHelp, so the
        // constructor returns before any picker has data.
        ThreadPoolHelp.Builder.fixed(5).builder().execute(initRunnable);
    }


    /**
     * Builds the icon models for one group and records index in animationFirstIndex as a side
     * effect. index must lie within getAnimationList; each model carries only the item's icon
     * bitmap.
     */
    private List<CXECGItemModel> animationSecondListAtIndex(int index) {
        List<CXECGItemModel> list = new ArrayList<CXECGItemModel>();
        CXECGAnimationGroup groupModel = getAnimationDataManager().getAnimationList().get(index);
        ArrayList<CXECGAnimationItem> gifs = groupModel.items;
        animationFirstIndex = index;

        for (int i = 0; i < gifs.size(); i++) {
            CXECGItemModel imageItemModel = new CXECGItemModel();
            imageItemModel.setBm(getAnimationDataManager().bitmapByIcon(groupModel.items.get(i).iconPath));
            list.add(imageItemModel);
        }
        return list;
    }


    /**
     * Registers this view's anonymous listeners on each child; called last in the constructor,
     * after findView has assigned every child.
     */
    private void setListener() {
        mvBottomMenu.setOnMedioClipBottomMenuClick(onMedioClipBottomMenuClick);
        mvMatterMenu.setOnMedioClipMatterMenuClick(onMedioClipMatterMenuClick);
        mvAudioMenu.setOnAudioClipClick(onAudioClipClick);
        mvTextColor.setOnClipTextViewListener(clipTextViewListener);
        mvTranslationView.setListener(onTranslationViewListener);
        mvTemplate.setListener(onTemplateViewListener);
        mvMatterSpecial.setListener(onMatterSpecialVieListener);
        ivGifFinish.setOnClickListener(click);
        seekbar.setCallback(seekBarViewListener);
    }

    /**
     * Opens the text editor for an existing title with every other panel hidden, then loads the
     * title's font, texture and colour into it. Font and texture are turned into editor indices by
     * CXEFonts and CXECGTexture.
     */
    public void renewTittleword(final CXETittlewordPannelInfo info) {
        mvBottomMenu.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        mvTranslationView.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        mvAudioMenu.setVisibility(GONE);
        listener.onChangeMVTimeVisible(false);
        mvTextColor.setVisibility(VISIBLE);
        rcvNews.setVisibility(GONE);
        rcvEdcations.setVisibility(GONE);
        rcvFlower.setVisibility(GONE);
        rcvTextType.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);

        seekbar.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvMatterSpecial.setVisibility(GONE);
        listener.updateButtonViewState();
        // Font, texture and colour are applied after the visibility changes, so they land on the
        // editor that is now shown.
        mvTextColor.check(CXEFonts.getInstance(context).getTypefaceIndex(info.font));
        mvTextColor.choseTexture(CXECGTexture.getInstance(context).index(info.textureName));
        mvTextColor.setColor(info.color);

    }

    /**
     * Checks entry 2 of the text editor and then resets its state; medioClipAddTextListener
     * separately sets white when a new title starts.
     */
    public void resetView() {
        mvTextColor.check(2);
        mvTextColor.resetState();
    }

    /**
     * Does nothing when the transition panel is already hidden, so calling it twice does not reset
     * the main bar a second time.
     */
    public void hideTranslateView() {
        if (mvTranslationView.getVisibility() == VISIBLE) {
            mvTranslationView.hide();
            showBottomMenu();
        }

    }

    /**
     * Hides every picker and panel, clears both highlights, then shows the clip menu with its seek
     * bar collapsed and turns the timeline time display on.
     */
    public void showMatterMenu() {
        mvTextColor.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        mvBottomMenu.setVisibility(GONE);
        rcvTextType.setVisibility(GONE);
        rcMusicPannel.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvTranslationView.setVisibility(GONE);
        mvMatterSpecial.setVisibility(GONE);
        rcvNews.setVisibility(GONE);
        rcvEdcations.setVisibility(GONE);
        rcvFlower.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);
        seekbar.setVisibility(GONE);
        mvMatterMenu.setVisibility(VISIBLE);
        mvMatterMenu.hideSeekBar();
        // The address button is set from the listener's geo data each time the menu opens, so it
        // follows the clip selected at that moment.
        updateMatterMenuAddressState(listener.getGeoinformation());
        mvAudioMenu.setVisibility(GONE);
        mvMatterMenu.initSpecialImage();
        listener.onChangeMVTimeVisible(true);
        listener.updateButtonViewState();
    }

    /**
     * A clip with a location enables the address button; a null geo disables it and leaves the
     * shown state as it is. While a trailer or titles clip is current, the address is never shown.
     */
    public void updateMatterMenuAddressState(final CXETimelineGeoinformationDescription geo) {
        mvMatterSpecial.setIvAddressClickEnable(null != geo);
        if (null == geo) {
            return;
        } else if (geo.displayStatusType == CXETimelineGeoinformationDisplayStatusType.show) {
            // When no listener is set, a clip whose status is show displays its address; the
            // trailer-or-titles check can only hide it.
            if (null != listener && listener.isTrailerOrTitles()) {
                mvMatterSpecial.setIsShowAddress(false);
            } else {
                mvMatterSpecial.setIsShowAddress(true);
            }
        } else {
            mvMatterSpecial.setIsShowAddress(false);
        }
    }

    /**
     * Reuses showMatterMenu for the full reset and for turning the time display on, then swaps the
     * clip menu for the audio menu with its seek bar collapsed.
     */
    public void showAudioMenu() {
        showMatterMenu();
        mvMatterMenu.setVisibility(GONE);
        mvAudioMenu.hideSeekBar();
        mvAudioMenu.setVisibility(VISIBLE);
    }

    /**
     * Trailer and titles clips always get updateCutImage(false), whatever isCutting says; other
     * clips pass isCutting through unchanged.
     */
    public void updateMatterCutImage(boolean isCutting) {
        if (null != listener && listener.isTrailerOrTitles()) {
            mvMatterMenu.updateCutImage(false);
        } else {
            mvMatterMenu.updateCutImage(isCutting);
        }

    }

    public void updateAudioCutImage(boolean isCutting) {
        mvAudioMenu.updateCutImage(isCutting);
    }

    public void updateMatterVoice(double value) {
        mvMatterMenu.updateVoice(value);
    }

    public void updateAudioVoice(double value) {
        mvAudioMenu.updateVoice(value);
    }

    /**
     * Skips reading the clip while the clip-effect panel is hidden; it is refreshed anyway when
     * onClickMatterFX opens it.
     */
    public void updateMatterFilterAndMaskState() {
        if (mvMatterSpecial.getVisibility() != VISIBLE) {
            return;
        }
        setMatterFilterAndMask();
        setSpeed();
    }

    /**
     * Filter and matte are set before titles and trailer; the first two also switch the timeline
     * overlays on or off.
     */
    public void updateProjectTemplateState() {
        setProjectFilter();
        setProjectMatte();
        updateTitilesAndTrailer();
    }

    public void updateTitilesAndTrailer() {
        setProjectTitiles();
        setProjectTrailer();
    }

    public void updateTitiles() {
        setProjectTitiles();
    }

    public void updateTrailer() {
        setProjectTrailer();
    }

    public void updateTranslateState() {
        setTranslateSpecial();
    }

    /**
     * Returns to the main bar like showBottomMenu, but leaves the animation finish button and the
     * main bar's own state unchanged.
     */
    public void hideMatterMene() {

        mvTextColor.setVisibility(GONE);
        rcvNews.setVisibility(GONE);
        rcvEdcations.setVisibility(GONE);
        rcvFlower.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        mvBottomMenu.setVisibility(VISIBLE);
        rcvTextType.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);
        rcMusicPannel.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvTranslationView.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        seekbar.setVisibility(GONE);
        mvAudioMenu.setVisibility(GONE);
        listener.onChangeMVTimeVisible(false);
        mvMatterSpecial.setVisibility(GONE);
        listener.updateButtonViewState();
    }

    /**
     * With isClick false this does nothing; with true only the audio menu is hidden and nothing is
     * shown in its place.
     */
    public void hideAudioMene(boolean isClick) {
        if (isClick) {
            mvAudioMenu.setVisibility(GONE);
        }

    }

    /**
     * Same reset as hideMatterMene, plus the audio menu's seek bar is collapsed.
     */
    public void hideAudioMene() {
        mvTextColor.setVisibility(GONE);
        rcvNews.setVisibility(GONE);
        rcvEdcations.setVisibility(GONE);
        rcvFlower.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        mvBottomMenu.setVisibility(VISIBLE);
        rcvTextType.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;

        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);

        rcMusicPannel.setVisibility(GONE);
        viewDivider.setVisibility(GONE);

        mvTranslationView.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        mvAudioMenu.setVisibility(GONE);
        mvAudioMenu.hideSeekBar();
        seekbar.setVisibility(GONE);
        listener.onChangeMVTimeVisible(false);
        mvMatterSpecial.setVisibility(GONE);
        listener.updateButtonViewState();
    }

    /**
     * True while the text editor is open, which emptySpaceClick uses to ignore taps outside the
     * panels.
     */
    public boolean isEditIngCG() {
        return mvTextColor.getVisibility() == VISIBLE;
    }

    public boolean isEditGif() {
        return ivGifFinish.getVisibility() == VISIBLE;
    }

    /**
     * A tap on empty space is ignored while a title is being edited; otherwise it closes any open
     * menu and returns to the main bar.
     */
    public void emptySpaceClick() {
        if (mvTextColor.getVisibility() != VISIBLE) {
            hideMatterMene();
            showBottomMenu();
        }

    }

    /**
     * The general reset used by most callbacks: hides every picker, panel, seek bar and the finish
     * button, clears both highlights, shows the main bar and turns the time display off.
     */
    public void showBottomMenu() {
        mvTextColor.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        ivGifFinish.setVisibility(GONE);
        mvBottomMenu.setVisibility(VISIBLE);
        rcvTextType.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);
        rcMusicPannel.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvTranslationView.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        seekbar.setVisibility(GONE);
        mvAudioMenu.setVisibility(GONE);
        listener.onChangeMVTimeVisible(false);
        mvMatterSpecial.setVisibility(GONE);
        // The main bar resets its own state after it is made visible, and the listener refreshes
        // its buttons last, once all visibility is final.
        mvBottomMenu.resetViewState();
        listener.updateButtonViewState();
    }

    /**
     * Performs the same reset as showBottomMenu but hides the main bar too; it does not show the
     * transition panel, which the caller does after this returns.
     */
    public void showTranslationView() {
        mvTextColor.setVisibility(GONE);
        mvTemplate.setVisibility(GONE);
        ivGifFinish.setVisibility(GONE);
        mvBottomMenu.setVisibility(GONE);
        rcvTextType.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;
        rcvAnimationSecond.setVisibility(GONE);
        rcMusicPannel.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        seekbar.setVisibility(GONE);
        mvAudioMenu.setVisibility(GONE);
        listener.onChangeMVTimeVisible(false);
        mvMatterSpecial.setVisibility(GONE);
        mvBottomMenu.resetViewState();
        listener.updateButtonViewState();
    }

    /**
     * Toggles the transition panel. When it is visible it is hidden and its times are still
     * refreshed; otherwise all other panels are cleared, the panel is shown and given isValid and
     * current. Example: panel hidden, current 3 leads to showTranslationView, VISIBLE, then
     * setCurrentIndex(isValid, 3).
     */
    public void changeFxViewState(boolean isValid, int current, CXETimelineClip clip) {
        if (mvTranslationView.getVisibility() == VISIBLE) {
            mvTranslationView.setVisibility(GONE);
            mvTranslationView.updateProgressMaxTime(listener.getTranslationMaxTime(clip));
            mvTranslationView.updateProgressTime(listener.getTranslationCurrentTime(clip));
        } else {
            showTranslationView();
            mvTranslationView.setVisibility(VISIBLE);
            mvTranslationView.setCurrentIndex(isValid, current);
            mvTranslationView.updateProgressMaxTime(listener.getTranslationMaxTime(clip));
            mvTranslationView.updateProgressTime(listener.getTranslationCurrentTime(clip));
        }

    }

    /**
     * Switches the main bar to its template tab and then opens the filter page of the template
     * panel.
     */
    public void clickThemeFilter() {
        mvBottomMenu.showTemplate();
        mvTemplate.showFilter();
    }

    /**
     * Same as clickThemeFilter but opens the matte page of the template panel.
     */
    public void clickTemplateMatte() {
        mvBottomMenu.showTemplate();
        mvTemplate.showMatte();
    }

    public boolean isShowSeekbar() {
        return seekbar.getVisibility() == VISIBLE;
    }

    /**
     * True only when the template panel is on screen and its matte page is active; a hidden panel
     * reports false whatever its page.
     */
    public boolean isShowProjectTemplateMatte() {
        boolean isShow = false;

        if (mvTemplate.getVisibility() == VISIBLE
                && mvTemplate.isShowTemplateMatte()) {
            isShow = true;
        }

        return isShow;
    }

    /**
     * True only when the template panel is on screen and its filter page is active.
     */
    public boolean isShowProjectTemplateFilter() {
        boolean isShow = false;

        if (mvTemplate.getVisibility() == VISIBLE
                && mvTemplate.isShowTemplateFilter()) {
            isShow = true;
        }

        return isShow;
    }

    /**
     * True only when the clip-effect panel is on screen and its mask page is active.
     */
    public boolean isShowMatterMask() {
        boolean isShow = false;

        if (mvMatterSpecial.getVisibility() == VISIBLE
                && mvMatterSpecial.isShowMask()) {
            isShow = true;
        }

        return isShow;
    }

    /**
     * Toggles the volume bar: hiding it returns to the main bar, while showing it first runs the
     * full reset, which hides the bar, and then swaps the main bar for the bar.
     */
    public void clickThemBgmVoice() {
        if (seekbar.getVisibility() == VISIBLE) {
            seekbar.setVisibility(GONE);
            showBottomMenu();
        } else {
            showBottomMenu();
            mvBottomMenu.setVisibility(GONE);
            seekbar.setVisibility(VISIBLE);
        }
    }

    /**
     * The main bar stays visible beneath the template panel; the template panel is filled from the
     * project before the rest are hidden.
     */
    private void showTemplet(boolean isShow) {
        if (isShow) {
            mvTemplate.setVisibility(VISIBLE);
            updateProjectTemplateState();
        } else {
            mvTemplate.setVisibility(GONE);
        }

        mvBottomMenu.setVisibility(VISIBLE);
        mvAudioMenu.setVisibility(GONE);
        mvMatterMenu.setVisibility(GONE);
        rcMusicPannel.setVisibility(GONE);
        rcvTextType.setVisibility(GONE);
        viewDivider.setVisibility(GONE);
        mvTextColor.setVisibility(GONE);
        mvTranslationView.setVisibility(GONE);
        mvMatterSpecial.setVisibility(GONE);
        rcvNews.setVisibility(GONE);
        rcvEdcations.setVisibility(GONE);
        rcvFlower.setVisibility(GONE);
        rcvAnimation.setVisibility(GONE);
        if (lastTextItem != -1) {
            listAddText.get(lastTextItem).setSelected(false);
            addTextAdapter.notifyItemChanged(lastTextItem);
        }
        lastTextItem = -1;
        if (lastAnimationItem != -1) {
            listAnimationItems.get(lastAnimationItem).setSelected(false);
            addGifsAdapter.notifyItemChanged(lastAnimationItem);
        }
        lastAnimationItem = -1;

        rcvAnimationSecond.setVisibility(GONE);

        seekbar.setVisibility(GONE);
    }

    /**
     * Resets to the main bar, then hides it and shows the finish button, leaving only that button
     * on screen.
     */
    public void showEditAnimation() {
        showBottomMenu();
        mvBottomMenu.setVisibility(GONE);
        ivGifFinish.setVisibility(VISIBLE);
    }

    /**
     * Transition panel index as reported by the panel itself.
     */
    public int getTranslationTimeViewIndex() {
        return this.mvTranslationView.getIndex();
    }

    /**
     * Reads the transition of the current clip, chosen with getCurrentClipDatas(true), and maps it
     * to a panel index. Wipe transitions also pass their wipe type into the lookup, others pass 0.
     * With no clip the panel gets valid and index 0, and a null clip is passed to the listener's
     * time getters.
     */
    private void setTranslateSpecial() {
        boolean isValid = true;
        int special = 0;

        CXETimelineView  mCXETimelineView = CXEEditGlobal.getInstance().getTimelineView();

        CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(mCXETimelineView.getCurrentClipDatas(true));

        if (clip != null) {
            CXEFxObject fx = clip.getTransitionFx();

            if (null != fx) {
                if (fx instanceof CXEFxWipeDataInterface) {
                    int wipe = CXEEditGlobal.getInstance().getFxCreator().transitionWipeType(fx);

                    special = CXEEditGlobal.getInstance().getFxCreator().transitionIndex(fx.getDescription().getKey(), wipe, fx);

                } else {
                    special = CXEEditGlobal.getInstance().getFxCreator().transitionIndex(fx.getDescription().getKey(), 0, fx);
                }
            }

            // Validity is tested with the standard transitionDuration, so the panel can show
            // whether a transition of that length fits on this clip.
            isValid = clip.addTransitionFxValid(CXEPreparetValue.transitionDuration, true);
        }

        // An unknown transition is shown as entry 0; -1 is never handed to the panel.
        if (-1 == special) {
            special = 0;
        }

        mvTranslationView.setCurrentIndex(isValid, special);
        mvTranslationView.updateProgressMaxTime(listener.getTranslationMaxTime(clip));
        mvTranslationView.updateProgressTime(listener.getTranslationCurrentTime(clip));
    }

    /**
     * No project filter, or an unknown key, selects entry 0. The timeline filter overlay is shown
     * only for a non-zero filter while the filter page is active; example: index 2 on the matte
     * page sends false.
     */
    private void setProjectFilter() {
        int index = 0;

        CXEFxObject fx = listener.getProjectFx();

        if (null != fx) {
            index = CXEEditGlobal.getInstance().getFxCreator().filterIndex(fx.getDescription().getKey());

            if (index == -1) {
                index = 0;
            }

        }

        mvTemplate.setCurrentFilterIndex(index);

        if (index != 0 && mvTemplate.isShowTemplateFilter()) {
            listener.showTimelineFXOut(true);

        } else {
            listener.showTimelineFXOut(false);
        }


    }

    /**
     * A null titles name selects -1 in the template panel; a named one uses CXETitlesDataManager's
     * index as returned. Nothing is set while no listener is set.
     */
    private void setProjectTitiles() {
        if (null != listener) {
            String titilesName = listener.getTitlesName();

            if (null != titilesName) {
                int index = CXETitlesDataManager.getInstance(context).getIndex(titilesName);
                mvTemplate.setCurrentTitlesIndex(index);
            } else {
                mvTemplate.setCurrentTitlesIndex(-1);
            }
        }

    }

    /**
     * Same as setProjectTitiles for the trailer, using CXETralierDataManager.
     */
    private void setProjectTrailer() {
        if (null != listener) {
            String trailerName = listener.getTraileName();

            if (null != trailerName) {
                int index = CXETralierDataManager.getInstance(context).getIndex(trailerName);
                mvTemplate.setCurrentTrailerIndex(index);
            } else {
                mvTemplate.setCurrentTrailerIndex(-1);
            }
        }

    }

    /**
     * The project matte, when present, must be a CXEFxStencilData; its stencil image is looked up
     * in CXEMatteDataManager and an unknown image selects 0. The overlay rule matches
     * setProjectFilter, but for the matte page.
     */
    private void setProjectMatte() {
        int index = 0;

        CXEFxObject fx = listener.getProjectMatte();

        if (null != fx) {
            CXEFxStencilData fxData = (CXEFxStencilData) fx;
            index = CXEMatteDataManager.getInstance(context).getIndex(fxData.getStencilImage());

            if (index == -1) {
                index = 0;
            }
        }

        mvTemplate.setCurrentMatteIndex(index);

        if (index != 0 && mvTemplate.isShowTemplateMatte()) {
            listener.showTimelineMatteOut(true);

        } else {
            listener.showTimelineMatteOut(false);
        }

    }

    /**
     * Reads the current clip, chosen with getCurrentClipDatas(false), and resolves its inner
     * filter, mask and matte to panel indices, each 0 when absent. With no clip all three are 0.
     * Speed is loaded at the end as well.
     */
    private void setMatterFilterAndMask() {
        int filterIndex = 0;
        int maskIndex = 0;
        int matteIndex = 0;
        final CXETimelineView mCXETimelineView = CXEEditGlobal.getInstance().getTimelineView();
        final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(mCXETimelineView.getCurrentClipDatas(false));

        if (null != clip) {
            CXEFxObject fx = clip.innerFx(CXEFxType.Filter);

            if (null != fx) {
                filterIndex = CXEEditGlobal.getInstance().getFxCreator().filterIndex(fx.getDescription().getKey());

                if (-1 == filterIndex) {
                    filterIndex = 0;
                }
            }

            fx = clip.innerFx(CXEFxType.Mask);
            if (null != fx) {
                boolean isMosaic = false;
                boolean isPoint = false;

                // The mask lookup needs both the key and the mask form: a mosaic with a circle
                // mask gives (key, true, true), a Gaussian blur without one gives (key, false,
                // false), and any other mask type also gives (false, false).
                if (fx instanceof CXEFxMosaicDataInterface) {
                    isMosaic = true;

                    CXEFxMosaicDataInterface mosaic = (CXEFxMosaicDataInterface) fx;
                    isPoint = null != mosaic.getCircleMask();

                } else if (fx instanceof CXEFxGaussianBlurDataInterface) {
                    CXEFxGaussianBlurDataInterface blur = (CXEFxGaussianBlurDataInterface) fx;
                    isPoint = null != blur.getCircleMask();
                }

                maskIndex = CXEEditGlobal.getInstance().getFxCreator().maskIndex(fx.getDescription().getKey(),
                        isMosaic, isPoint);

                // An unknown filter or mask key falls back to entry 0, as in setProjectFilter.
                if (-1 == maskIndex) {
                    maskIndex = 0;
                }

            }

            fx = clip.innerFx(CXEFxType.Matte);

            if (null == fx) {
                matteIndex = 0;

            } else {
                // The matte is fetched again and cast; it must be a CXEFxStencilData. Its index
                // from CXEMatteDataManager is passed on as returned.
                CXEFxStencilData fxData = (CXEFxStencilData) clip.innerFx(CXEFxType.Matte);
                matteIndex = CXEMatteDataManager.getInstance(context).getIndex(fxData.getStencilImage());
            }

        }

        // The three indices go to the panel together, so one clip's values are never mixed with
        // another's.
        mvMatterSpecial.setCurrentFilterIndex(filterIndex);
        mvMatterSpecial.setCurrentMaskIndex(maskIndex);
        mvMatterSpecial.setCurrentMatteIndex(matteIndex);
        setSpeed();
    }

    /**
     * Loads the current clip's speed into the clip-effect panel; with no current clip the panel
     * keeps the speed it had.
     */
    private void setSpeed() {
        final CXETimelineView mCXETimelineView = CXEEditGlobal.getInstance().getTimelineView();
        final CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(mCXETimelineView.getCurrentClipDatas(false));

        if (null != clip) {
            double speed = clip.getSpeed();
            mvMatterSpecial.setSpeed(speed);
        }
    }
}
