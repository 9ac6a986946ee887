package com.ixnevex.cxeeditor.impl;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.facebook.imagepipeline.webp.WebPImage;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateNotify;
import com.ixnevex.cxedata.interfaces.Engine.CXEEngineClipUpdateType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGImage;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGObject;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGTitle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCGType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplate;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItem;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGGifView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGImageView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTitleLabel;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.implement.compositing.CXCGController;
import com.ixnevex.cxeutility.source.Json.CXEJsonNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Editing screen that hosts the play view, timeline and bottom menu, and moves CG and animation
 * overlays between on-screen containers and timeline data. isEditAnimation and isEditCGContainer
 * record which overlay container is open.
 */
public class CXEMainEdit extends CXEBaseActivity implements Application.ActivityLifecycleCallbacks , CXERecordAudioViewListener {

    private CXETimelineView timeLineView;
    private CXEMediaPlayView mediaPlayView;
    private CXEBottomMenuView mvMenuView;
    private Context context;

    // System view
    private CXECGContainerView cgContainerView = null;
    private CXECGContainerView animationContainerView = null;
    private CXEKeyboardToolbar keyBoard = null;

    private boolean isEditAnimation = false;
    private boolean isEditCGContainer = false;
    /**
     * Parsed animated images keyed by the CG object's identify string. Entries are added only when
     * a new animation CG is saved.
     */
    private Map<String, WebPImage> gifParseList = new HashMap<>();

    private CXETimelineDataOperate timelineDataOperate;
    private CXEEngineOperate engine = new CXEEngineOperate();
    private CXEEditUndoRedo undoredo;

    /**
     * Rebuilds the animation container from a CG's stored geometry and objects. A null
     * trackIdentify means a new CG, and the save step then creates a track instead of updating
     * one.
     */
    private void editAnimationContainer(final PointF position, final SizeF size, final float scaleX, final float scaleY,
                                        final float rotation, final float translationX, final float translationY,
                                        ArrayList<CXETimelineCGObject> objs,  UUID trackIdentify) {
        isEditAnimation = true;

        if(this.animationContainerView == null)  {
            initAnimationContainerView();
        }
        // The container is attached only once, so repeated edits do not add it to the play view
        // twice.
        if (null == this.animationContainerView.getParent())  {
            mediaPlayView.addView(this.animationContainerView);
        }
        this.animationContainerView.trackId = trackIdentify;
        this.animationContainerView.removeAllItems();

        // This returns after the items are cleared and the view is attached, but with
        // isEditAnimation already true. The container is then neither reset nor laid out.
        if (null == this.mediaPlayView.getLayoutParams()) {
            return;
        }

        this.animationContainerView.isReadonly = false;
        this.animationContainerView.resetView();

        // Sizes and margins are rounded to whole pixels, e.g. position (10.6, 20.4) gives
        // leftMargin 11 and topMargin 20. Saving reads these rounded values back, so a round trip
        // can shift a CG by up to half a pixel.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(size.getWidth()), Math.round(size.getHeight()));
        lp.alignWithParent = true;
        lp.leftMargin = Math.round(position.x);
        lp.topMargin = Math.round(position.y);
        this.animationContainerView.setLayoutParams(lp);

        // Runs after the layout params are set, since it works from the container's new size. The
        // transforms below are applied afterwards.
        this.animationContainerView.calculateSizes();

        this.animationContainerView.setTranslationX(translationX);
        this.animationContainerView.setTranslationY(translationY);
        this.animationContainerView.setScaleX(scaleX);
        this.animationContainerView.setScaleY(scaleY);
        this.animationContainerView.setRotation(rotation);

        for (CXETimelineCGObject object : objs) {

            // Title objects stay Unknown here, yet an item is still appended for them. This keeps
            // item positions aligned with object positions, which the save step depends on.
            CXECGContainerItemType type = CXECGContainerItemType.Unknown;
            switch (object.type) {
                case Title:
                    break;
                case Image:
                {
                    CXETimelineCGImage cgImage = (CXETimelineCGImage)object;
                    if (cgImage.isAnimation){
                        type = CXECGContainerItemType.Gif;
                    } else {
                        type = CXECGContainerItemType.Image;
                    }
                }
                    break;
                default:
                    break;
            }
            View itemView = (View)this.animationContainerView.appendItem(type, new RectF(0, 0, 1, 1));
            if (type == CXECGContainerItemType.Gif)  {
                CXECGGifView animationView = (CXECGGifView)itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                animationView.setLayoutParams(dlp);
                if (cgImage.imagePath != null) {
                    // Animated images get the path resolved from the stored icon. Saving turns the
                    // view path back into an icon with iconByPath.
                    animationView.setImgPath(getAnimationDataManager().pathByIcon(cgImage.imagePath));
                }
            }
            else if (type == CXECGContainerItemType.Image) {
                CXECGImageView imageView = (CXECGImageView) itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                imageView.setLayoutParams(dlp);

                if (cgImage.imagePath != null) {
                    imageView.setImgPath(cgImage.imagePath);
                    imageView.setImageBitmap(getAnimationDataManager().bitmapByIcon(cgImage.imagePath));
                }
            }
        }

        addAnimationContainer();
        updatePlayToolbar();

        isEditAnimation = true;
        mvMenuView.showEditAnimation();
        timeLineView.hideAudioOut();
        this.animationContainerView.setVisibility(View.VISIBLE);
    }


    /**
     * Stops playback and shows the CG track at the current time. The length 4 matches the one used
     * by addCG when a new animation is saved.
     */
    void addAnimationContainer() {
        engine.stop();
        mvMenuView.resetView();
        double timelineDuration = timeLineView.getCurrentTime();
        timeLineView.showCGTrack(timelineDuration, 4);
        updateSaveAndBuildState();
        updateUndoRedoState(false);
    }

    /**
     * The isEditAnimation guard makes a second call a no-op until the container is opened again.
     */
    void saveAnimationContainer() {
        if (!isEditAnimation) {
            return;
        }
        isEditAnimation = false;
        CXCGController.instance().clearHandUp();

        UUID trackId = this.animationContainerView.trackId;
        CXEJsonNode undoAddCgJson = new CXEJsonNode();
        CXETimelineClip cgClip = null;
        CXETimelineTrack track = null;
        // add animation
        boolean isAddCG = false;
        if (trackId != null) { // edit track
            track = this.timelineDataOperate.data().getTrack(trackId);
            if (track == null) {
                return;
            }
            // An edited animation CG is taken as the first clip of its track.
            cgClip = (CXETimelineClip) track.getClips().get(0);
            if (cgClip == null) {
                return;
            }

            // save old json to undoAddCgJson
            undoAddCgJson = track.clip2Json(cgClip.getIdentify());

            isAddCG = false;
        }
        else {
            track = this.timelineDataOperate.data().addTrack(CXETimelineTrackType.CG);
            if (track == null) {
                return;
            }
            cgClip = track.addCG(this.timeLineView.getCurrentTime(), 4);
            if (cgClip == null) {
                return;
            }

            isAddCG = true;
        }

        calculateCgPositionDuration(cgClip);

        CXETimelineCG cg = (CXETimelineCG)cgClip.getClip();
        ArrayList<PointF> positions = new ArrayList<>();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.animationContainerView.getLayoutParams();
        // Only one position is stored, the container's margins. Translation, scale and rotation
        // are saved separately below.
        positions.add(new PointF(lp.leftMargin, lp.topMargin));
        cg.setPositions(positions);
        cg.setSize(new SizeF(lp.width, lp.height));
        cg.setMVSize(new SizeF(mediaPlayView.getMeasuredWidth(), mediaPlayView.getMeasuredHeight()));
        cg.setScaleX(this.animationContainerView.getScaleX());
        cg.setScaleY(this.animationContainerView.getScaleY());
        cg.setTranslationX(this.animationContainerView.getTranslationX());
        cg.setTranslationY(this.animationContainerView.getTranslationY());
        cg.setRotation(this.animationContainerView.getRotation());
        cg.setTextRoate(this.animationContainerView.getTextRoate());

        // When editing, item i is written into cg.getObjects().get(i). Container items and CG
        // objects must therefore stay in the same order and count. A null item is skipped but
        // still uses up its index.
        for (int i = 0; i < this.animationContainerView.getItemCount(); i++) {
            CXECGContainerItem item = this.animationContainerView.item(i);
            if (item == null) {
                continue;
            }
            // Gif View
            if (item.type == CXECGContainerItemType.Gif) {
                CXETimelineCGImage cgImage = null;
                if (isAddCG) {
                    cgImage = (CXETimelineCGImage)cg.addObject(CXETimelineCGType.Image);
                }
                else {
                    cgImage = (CXETimelineCGImage)cg.getObjects().get(i);
                }

                CXECGGifView gif = (CXECGGifView)item.view;
                ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) gif.getLayoutParams();

                cgImage.imagePath = getAnimationDataManager().iconByPath(gif.getImgPath());
                cgImage.size = new SizeF(clp.width, clp.height);
                cgImage.position = new PointF(clp.leftMargin, clp.topMargin);
                cgImage.isAnimation = true;
                cgImage.type = CXETimelineCGType.Image;

                if (isAddCG) {
                    // New objects start at 0, relative to the clip. Edited objects take the clip's
                    // position instead.
                    cgImage.beginTime = 0;
                    cgImage.duration = cgClip.getDuration();

                    // The animation is parsed once when it is added and cached under the object's
                    // identify string.
                    byte[] buffer = getAnimationDataManager().gifBytesByIcon(cgImage.imagePath);
                    WebPImage gifImage = WebPImage.create(buffer);
                    gifParseList.put(cgImage.identify.toString(), gifImage);
                } else {
                    cgImage.beginTime = cgClip.getPosition();
                    cgImage.duration = cgClip.getDuration();
                }
            }
            else if (item.type == CXECGContainerItemType.Image) {
                CXETimelineCGImage cgImage = null;
                if (isAddCG) {
                    cgImage = (CXETimelineCGImage)cg.addObject(CXETimelineCGType.Image);
                }
                else {
                    cgImage = (CXETimelineCGImage)cg.getObjects().get(i);
                }

                CXECGImageView imgView = (CXECGImageView)item.view;
                ViewGroup.MarginLayoutParams clp = (ViewGroup.MarginLayoutParams) imgView.getLayoutParams();

                cgImage.imagePath = getAnimationDataManager().iconByPath(imgView.getImgPath());
                cgImage.size = new SizeF(clp.width, clp.height);
                cgImage.position = new PointF(clp.leftMargin, clp.topMargin);
                cgImage.isAnimation = false;
                cgImage.type = CXETimelineCGType.Image;

                if (isAddCG) {
                    cgImage.beginTime = 0;
                    cgImage.duration = cgClip.getDuration();

                    Bitmap bitmap = getAnimationDataManager().bitmapByIcon(cgImage.imagePath);
                    imgView.setImageBitmap(bitmap);
                } else {
                    cgImage.beginTime = cgClip.getPosition();
                    cgImage.duration = cgClip.getDuration();
                }
            }
        }

        // A CG that ends past the video track's duration makes the engine update the timeline
        // duration.
        if (cgClip.getPosition() + cgClip.getDuration() > this.delegate.getVideoTrackDuration()) {
            ((CXEEngineClipUpdateNotify) this.engine.engine).clipUpdate(CXEEngineClipUpdateType.TimelineDruation);
        }

        // set undo redo
        this.undoredo.preAddUndo();
        if (isAddCG) {
            CXEUndoRedoAddCG addUndo = new CXEUndoRedoAddCG();
            addUndo.trackIdentify = track.getIdentify();
            // For an add, the JSON is taken after all fields are filled in, so it holds the new
            // clip.
            addUndo.json = track.clip2Json(cgClip.getIdentify());
            addUndo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
            this.undoredo.addUndo(CXEUndoRedoType.AddCGEffect, addUndo);
        } else {
            // An edit records an undo entry only if the container or the CG track changed.
            // Otherwise the current-time CG is only refreshed.
            if (this.animationContainerView.isEdited() || timeLineView.getCgTrackView().isChanged()) {
                CXEUndoRedoUpdateCG updateUndo = new CXEUndoRedoUpdateCG();
                updateUndo.trackIdentify = track.getIdentify();
                updateUndo.json = undoAddCgJson;
                updateUndo.notifyEngineType = CXEUndoRedoNotifyEngineType.Seek;
                this.undoredo.addUndo(CXEUndoRedoType.EditCGEffect, updateUndo);
            }
            else {
                updateCurrentTimeCG();
            }
        }

        this.animationContainerView.setVisibility(View.GONE);
        // Removed from the play view so that the next editAnimationContainer attaches it again.
        mediaPlayView.removeView(this.animationContainerView);
        isEditCGContainer = false;
        mvMenuView.showBottomMenu();
        timeLineView.hideCGTrack();
        updateUndoRedoState(false);

        timeLineView.setViewBlank();
        updatePlayToolbar();
        updateSave();
        updateBuild();
    }

    /**
     * Rebuilds the CG container for titles and images. Unlike the animation editor, it assumes
     * cgContainerView already exists.
     */
    private void editCGContainer(final PointF position, final SizeF size, final float scaleX, final float scaleY,
                                 final float rotation, final float translationX, final float translationY,
                                 ArrayList<CXETimelineCGObject> objs,  UUID trackIdentify, boolean isWatermark, float textRotate) {

        isEditCGContainer = true;

        this.cgContainerView.removeAllItems();
        this.cgContainerView.resetView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(size.getWidth()), Math.round(size.getHeight()));
        lp.alignWithParent = true;
        lp.leftMargin = Math.round(position.x);
        lp.topMargin = Math.round(position.y);
        this.cgContainerView.setLayoutParams(lp);
        this.cgContainerView.calculateSizes();
        this.cgContainerView.setTranslationX(translationX);
        this.cgContainerView.setTranslationY(translationY);
        this.cgContainerView.setScaleX(scaleX);
        this.cgContainerView.setScaleY(scaleY);
        this.cgContainerView.setRotation(rotation);
        this.cgContainerView.setWatermark(isWatermark);
        this.cgContainerView.setTextRoate(textRotate);

        CXETimelineCGTitle titleCGObject = null;

        for (CXETimelineCGObject object : objs ) {
            CXECGContainerItemType type = CXECGContainerItemType.Unknown;
            switch (object.type) {
                case Title:
                {
                    CXETimelineCGTitle title = (CXETimelineCGTitle)object;
                    if (title.editable) {
                        type = CXECGContainerItemType.Edit;
                    } else {
                        type = CXECGContainerItemType.Text;
                    }
                }
                    break;
                case Image:
                    type = CXECGContainerItemType.Image;
                    break;
                default:
                    break;
            }

            // Editable titles map to Edit items. They get no layout or text setup here and never
            // become titleCGObject.
            View itemView = (View) this.cgContainerView.appendItem(type, new RectF());
            if (type == CXECGContainerItemType.Text) {
                CXECGTitleLabel label = (CXECGTitleLabel) itemView;
                label.isWaterMark = isWatermark;
                CXETimelineCGTitle cgTitleObject = (CXETimelineCGTitle)object;

                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgTitleObject.size.getWidth()), Math.round(cgTitleObject.size.getHeight()));
                dlp.leftMargin = Math.round(cgTitleObject.position.x);
                dlp.topMargin = Math.round(cgTitleObject.position.y);
                label.setLayoutParams(dlp);

                // Watermarks are always one line, whatever lineNumbers says.
                if (1 == cgTitleObject.lineNumbers || isWatermark) {
                    label.setSingleLine(true);
                } else {
                    label.setSingleLine(false);
                }
                label.setFontFit(cgTitleObject.fontFitSize);

                // This overrides the textRotate set on the container above. With several text
                // titles, the last one wins.
                this.cgContainerView.setTextRoate(cgTitleObject.textRoate * -1);

                label.setRotation(textRotate * -1);

                label.setText(cgTitleObject.text);
                label.setTextColor(cgTitleObject.fontColor);
                label.setTextureName(cgTitleObject.textureName);
                label.setFont(cgTitleObject.fontName);
                label.setEditTextSize(cgTitleObject.fontSize);

                // Only the first text title drives the menu styling and the keyboard text.
                if (titleCGObject == null) {
                    titleCGObject = cgTitleObject;
                }
            }
            else if (type == CXECGContainerItemType.Image) {
                CXECGImageView imageView = (CXECGImageView) itemView;
                CXETimelineCGImage cgImage = (CXETimelineCGImage)object;
                RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(Math.round(cgImage.size.getWidth()), Math.round(cgImage.size.getHeight()));
                dlp.leftMargin = Math.round(cgImage.position.x);
                dlp.topMargin = Math.round(cgImage.position.y);
                imageView.setLayoutParams(dlp);

                imageView.setImageBitmap(CXEBaseTemplate.getInstance(this.context).image(cgImage.imagePath));
                if (cgImage.imagePath != null) {
                    imageView.setImgPath(cgImage.imagePath);
                }
            }
        }

        if (titleCGObject != null) {
            // menu wig for mv
            CXETittlewordPannelInfo state = new CXETittlewordPannelInfo();
            state.font = titleCGObject.fontName;
            state.textureName = titleCGObject.textureName;
            state.color = titleCGObject.fontColor;
            this.mvMenuView.renewTittleword(state);
        }

        this.cgContainerView.trackId = trackIdentify;
        this.cgContainerView.setVisibility(View.VISIBLE);
        this.cgContainerView.initializationComplete();

        // The container is added to the play view only when a text title exists. Image-only CGs
        // are shown but not attached here.
        if (titleCGObject != null) {
            this.initKeyBoard(CXEKeyboardToolbarType.Text);
            this.keyBoard.setEditText(titleCGObject.text);
            this.mediaPlayView.addView(this.cgContainerView);
        }

        isEditCGContainer = true;
    }

    /**
     * Unlike addAnimationContainer, the CG track is shown only when updateTimelineView is true.
     */
    void addCGContainer(boolean updateTimelineView){
        engine.stop();
        mvMenuView.resetView();
        double timelineDuration = timeLineView.getCurrentTime();
        if(updateTimelineView) {
            timeLineView.showCGTrack(timelineDuration, 4);
        }
        updateSaveAndBuildState();
        updateUndoRedoState(false);
    }
}
