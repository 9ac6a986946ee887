package com.ixnevex.cxeeditor.impl;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.facebook.imagepipeline.webp.WebPImage;
import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxObject;
import com.ixnevex.cxedata.interfaces.Fx.CXEFxType;
import com.ixnevex.cxedata.interfaces.Timeline.CXEClipType;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineCG;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClip;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrack;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineTrackType;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.baseactivity.CXEBaseActivity;
import com.ixnevex.cxeeditor.impl.bottomView.CXEBottomMenuView;
import com.ixnevex.cxeeditor.impl.cgView.CXEBasePlateImage;
import com.ixnevex.cxeeditor.impl.cgView.CXEBasePlateText;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplate;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItem;
import com.ixnevex.cxeeditor.impl.cgView.CXEBaseTemplateItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerItemType;
import com.ixnevex.cxeeditor.impl.cgView.CXECGContainerView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGGifView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGImageView;
import com.ixnevex.cxeeditor.impl.cgView.CXECGTitleLabel;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbar;
import com.ixnevex.cxeeditor.impl.cgView.CXEKeyboardToolbarType;
import com.ixnevex.cxeeditor.impl.data.CXECGAnimationItem;
import com.ixnevex.cxeeditor.impl.data.CXEEditTranslate;
import com.ixnevex.cxeeditor.impl.data.CXETittlewordPannelInfo;
import com.ixnevex.cxeeditor.impl.timeline.CXETimelineView;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEEngineOperate;
import com.ixnevex.cxeeditor.impl.utils.CXETimelineDataOperate;
import com.ixnevex.cxeeditor.impl.view.CXEMediaControlView;
import com.ixnevex.cxeeditor.impl.view.CXERecordAudioViewListener;
import com.ixnevex.cxengine.CXEngineInterface;

import java.io.File;
import java.util.UUID;

public class CXEMainEdit extends CXEBaseActivity implements
        Application.ActivityLifecycleCallbacks, CXERecordAudioViewListener {

    private Handler handler;
    private UUID uuidData;
    private CXETimelineDataOperate timelineDataOperate;
    private CXETimelineView timeLineView;
    private CXEKeyboardToolbar keyBoard = null;
    private CXEMediaControlView mediaControlView;
    private CXEMediaPlayView mediaPlayView;
    private CXEEngineOperate engine = new CXEEngineOperate();
    private CXECGContainerView cgContainerView = null;
    private CXECGContainerView animationContainerView = null;

    private int projectId;
    private boolean isPlaying = false;
    private boolean isEditAnimation = false;
    private boolean isEditCGContainer = false;
    private int screenType;
    private int insertPosition = 0;
    private Context context;
    private CXEBottomMenuView mvMenuView;

    /**
     * Refreshes the stored cover and duration for projectId and broadcasts
     * com.ixnevex.editor.Update. The first clip of the video track is the cover source.
     */
    private void updataProjectImage(){
        if(timelineDataOperate==null||timelineDataOperate.data()==null){
            return;
        }
        if(timelineDataOperate.data().getDuration()==0){
            CXEProjectManager.updateProjectImg(context,null,projectId,"null","0");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            // On an empty timeline the duration extra is the String "0", while the other branches
            // put a double, so a reader of this extra sees both types.
            intent.putExtra("duration","0");
            intent.putExtra("imagepath","null");
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        CXETimelineClip videoClip = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0);
        double duration = CXEDateUtils.getRounded(timelineDataOperate.data().getDuration());
        if(videoClip==null){
            CXEProjectManager.updateProjectImg(context,null,projectId,"null",duration+"");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            intent.putExtra("duration",duration);
            intent.putExtra("imagepath","null");
            getApplicationContext().sendBroadcast(intent);
            return;
        }
        boolean isImage = delegate.getClipIsImage(videoClip);
        //当前封面视频路径
        String url = delegate.getClipUrl(videoClip);
        //可用视频的截图位置
        double usedStart = delegate.getClipTrimIn(videoClip) + delegate.getTransitionInDuration(videoClip);
        //当前封面视频ID
        UUID videoID = timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClip(0).getIdentify();
        //最终要用的图片
        Bitmap bitmap;
        //保存路径
        String path;
        //判断当前是否存在封面视频
        if (!new File(url).exists()) {
            CXEProjectManager.updateProjectImg(context,null,projectId,"null",duration+"");
            Intent intent = new Intent();
            intent.setAction("com.ixnevex.editor.Update");
            intent.putExtra("projectid",projectId);
            intent.putExtra("duration",duration);
            getApplicationContext().sendBroadcast(intent);
        }else{
            //是图片
            if (isImage) {
                path = url;

                CXEProjectManager.updateProjectImg(context,path,projectId,path,duration+"");
                Intent intent = new Intent();
                intent.setAction("com.ixnevex.editor.Update");
                intent.putExtra("projectid",projectId);
                intent.putExtra("duration",duration);
                intent.putExtra("imagepath",path);
                getApplicationContext().sendBroadcast(intent);
            } else {
                //拿到缩略图路径
                path = getProjectImagePath(isImage, url, usedStart, videoID);
                //拿到当前TrimIn位置的图片
                bitmap = getProjectBitmap(url,usedStart);
                // The broadcast is sent before the pool thread writes the thumbnail, so the file
                // at path may not exist yet when the broadcast arrives.
                CXEProjectManager.updateProjectImg(context,url,projectId,path,duration+"");
                Intent intent = new Intent();
                intent.setAction("com.ixnevex.editor.Update");
                intent.putExtra("projectid",projectId);
                intent.putExtra("isBitmap",true);
                intent.putExtra("bitmap_url",url);
                intent.putExtra("path",path);
                intent.putExtra("bitmap_trimin",usedStart);
                intent.putExtra("duration",duration);
                getApplicationContext().sendBroadcast(intent);
                //线程池保存封面图
                ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
                    @Override
                    public void run() {
                        // bitmap and path are each assigned once on this branch, which keeps them
                        // effectively final for capture here; a second assignment would stop this
                        // compiling.
                        saveImage(bitmap,path);
                    }
                });
            }
        }
    }
    private void updataProject(){
        double duration = (double) timelineDataOperate.data().getDuration();
        duration = CXEDateUtils.getRounded(duration);
        //  更新数据
        CXEProjectManager.updateProjectDuration(context,projectId,duration+"");
    }
    //拿到封面图路径: 图片直接用原路径, 视频用缩略图路径
    private String getProjectImagePath(boolean isImage, String url, double usedStart, UUID videoID) {
        String path;
        if (isImage)
            path = url;
        else
            path = CXEImageUtils.getThumPath(context, videoID.toString() + (usedStart * 1000));
        return path;
    }

    //  拿到当前项目的Bitmap
    private Bitmap getProjectBitmap(String url,double usedStart) {
        Bitmap bitmap;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(url);
        // getFrameAtTime takes microseconds while usedStart is in seconds, so 2.5 s becomes
        // 2,500,000; OPTION_CLOSEST asks for the frame nearest that time, which need not be a sync
        // frame.
        bitmap = media.getFrameAtTime(
                (long) (usedStart * 1000 * 1000)
                , MediaMetadataRetriever.OPTION_CLOSEST);
        return bitmap;
    }


    private void saveImage(Bitmap bitmap,String path){
        CXEImageUtils.saveBitmap(bitmap, path, true);
    }
    private CXEFxObject currentClipFx(CXEFxType fxType){
        // Transition lookup passes true; the transition fx is held on the clip itself, while other
        // types come from innerFx.
        CXETimelineClipDataHandle clipHandle =timeLineView.getCurrentClipDatas(fxType== CXEFxType.Transition?true:false);
        CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
        if(clip==null){
            return null;
        }
        if(fxType== CXEFxType.Transition){
            return clip.getTransitionFx();
        }else {
            return clip.innerFx(fxType);
        }
    }

    /**
     * Nothing updates unless a clip is under the playhead.
     */
    public void updateMatterState() {
        CXETimelineClipDataHandle currentClipHandle = timeLineView.getCurrentClipDatas(false);
        if (currentClipHandle == null)
            return;
        updateCutImage();
        CXETimelineClip currentClip = CXEEditTranslate.clipHandle2Data(currentClipHandle);
        mvMenuView.updateMatterVoice(currentClip.getVolume());
        mvMenuView.updateMatterFilterAndMaskState();

    }

    /**
     * BGM volume is read from the first clip of the background music track only, and only while
     * the seekbar is shown.
     */
    public void updateBGMState() {
        if (mvMenuView.getSeekbarIsShow() == false)
            return;
        CXETimelineTrack bgmTrack = timelineDataOperate.backgroundMusicTrack();
        if (bgmTrack == null)
            return;
        if (bgmTrack.getClips() == null) {
            return;
        }
        if(bgmTrack.getClips().size()==0){
            return;
        }
        CXETimelineClip bgmClip = bgmTrack.getClip(0);
        mvMenuView.setSeekBarVolume(bgmClip.getVolume());
    }

    public void updateAudioMenueState() {
        // Hiding the audio menu here makes the following check return at once.
        if (!timeLineView.audioIsShowOut()) {
            mvMenuView.hideAudioMene(true);
        }
        if (mvMenuView.getAudioMenuIsShow() == false)
            return;

        double currentTime = timeLineView.getCurrentTime();
        CXETimelineClipDataHandle audioClipHandle = timeLineView.getShowAudio();
        CXETimelineClip audioClip = CXEEditTranslate.clipHandle2Data(audioClipHandle);
        if(audioClip==null){return;}
        double trimIn = currentTime - audioClip.getPosition();
        double duration = audioClip.getDuration();

        // Cutting is allowed only when the playhead is at least 1 s into the clip and more than 1
        // s before its end. A 5 s clip at position 10 enables it for current times from 11 up to,
        // but not including, 14.
        if (trimIn >= 1 && duration - trimIn > 1) {
            mvMenuView.updateAudioCutImage(true);
        } else {
            mvMenuView.updateAudioCutImage(false);
        }
        mvMenuView.updateAudioVoice(audioClip.getVolume());
    }

    private boolean checkIsAnimation(String filePath) {
        if(filePath == null) {
            return false;
        }

        // filePath must contain a '.'; without one, lastIndexOf returns -1 and substring throws.
        String fileExt = filePath.substring(filePath.lastIndexOf(".")).toLowerCase();
        if (fileExt.equals(".webp")) {
            // A webp counts as animated only if it decodes with a duration above zero; a still
            // webp takes the plain image path.
            WebPImage image = WebPImage.create(CXECGGifView.bytesByFilePath(filePath));
            return  (image != null && image.getDuration() > 0);
        }
        else {
            return false;
        }
    }


    void OnAnimationContainer(int groupIndex,int itemIndex) {
        if (animationContainerView == null) {
            initAnimationContainerView();
        }

        // Items are cleared before the layout check, so an early return still leaves the container
        // empty.
        animationContainerView.removeAllItems();
        if (null == mediaPlayView.getLayoutParams()) {
            return;
        }

        isEditAnimation = true;

        //show animationContainerView
        CXECGAnimationItem info = getAnimationDataManager().getAnimationList().get(groupIndex).items.get(itemIndex);
        SizeF imageSize = getAnimationDataManager().parseSize(info.size);
        // Fit the image inside the play view less a 30 px margin, keeping its aspect ratio. With a
        // 1000x600 view and a 2000x1000 image, the height is clamped to 570 and the width becomes
        // 1140, then the width is clamped to 970 and the height becomes 485.
        if (imageSize.getHeight() > (mediaPlayView.getMeasuredHeight() - 30) || imageSize.getWidth() > (mediaPlayView.getMeasuredWidth() - 30)) {
            float width = imageSize.getWidth();
            float height = imageSize.getHeight();
            if (height > mediaPlayView.getMeasuredHeight() - 30) {
                height = mediaPlayView.getMeasuredHeight() - 30;
                width = (imageSize.getWidth() / imageSize.getHeight()) * height;

                if (width > mediaPlayView.getMeasuredWidth() - 30) {
                    width = mediaPlayView.getMeasuredWidth() - 30;
                    height = (imageSize.getHeight() / imageSize.getWidth()) * width;
                }
            }
            else if (width > mediaPlayView.getMeasuredWidth() - 30) {
                width = mediaPlayView.getMeasuredWidth() - 30;
                height = (imageSize.getHeight() / imageSize.getWidth()) * width;

                if (height > mediaPlayView.getMeasuredHeight() - 30){
                    height = mediaPlayView.getMeasuredHeight() - 30;
                    width = (imageSize.getWidth() / imageSize.getHeight()) * height;
                }
            }

            imageSize = new SizeF(width, height);
        }
        PointF image_orgin = new PointF((mediaPlayView.getMeasuredWidth() - imageSize.getWidth()) / 2, (mediaPlayView.getMeasuredHeight() - imageSize.getHeight()) / 2);
        // The unit rect makes the single item fill the whole container.
        RectF containeRect = new RectF(0, 0, 1, 1);
        String imagePath = info.templatePath;
        // The animated path resolves the icon path first, while the still image keeps the raw
        // template path and loads its bitmap through bitmapByIcon.
        if (true == checkIsAnimation(getAnimationDataManager().pathByIcon(imagePath))) {
            CXECGGifView gifView = (CXECGGifView)animationContainerView.appendItem(CXECGContainerItemType.Gif, containeRect);
            gifView.setImgPath(getAnimationDataManager().pathByIcon(imagePath));
        }
        else {
            CXECGImageView imageView = (CXECGImageView)animationContainerView.appendItem(CXECGContainerItemType.Image, containeRect);
            imageView.setImgPath(imagePath);
            imageView.setImageBitmap(getAnimationDataManager().bitmapByIcon(imagePath));
        }

        animationContainerView.resetView();
        // The container is 72 px larger than its content and shifted 36 px left and up, so the
        // content lands at image_orgin. In the example above the origin is (15, 57.5), the margins
        // round to -21 and 22, and the params are 1042x557.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Math.round(imageSize.getWidth()) + 72, Math.round(imageSize.getHeight()) + 72);
        params1.leftMargin = Math.round(image_orgin.x) - 36;
        params1.topMargin = Math.round(image_orgin.y) - 36;
        animationContainerView.setLayoutParams(params1);
        animationContainerView.calculateSizes();
        animationContainerView.setVisibility(View.VISIBLE);
        animationContainerView.initializationComplete();
        // trackId stays null here, whereas the watermark edit path passes the existing track id
        // into editCGContainer.
        animationContainerView.trackId = null;
        //append to mediaPlayView
        ViewGroup parent1 = (ViewGroup)animationContainerView.getParent();
        if( parent1!=null){
            parent1.removeView( animationContainerView);
        }

        mediaPlayView.addView(animationContainerView);
        addAnimationContainer();
        updatePlayToolbar();
    }

     void OnCGContainer(int groupIndex,CXEBaseTemplateItemType type) {
        if (cgContainerView == null) {
            initCgContainerView();
        }
        boolean isWaterMark = false;
        if(type == CXEBaseTemplateItemType.Watermark){
            isWaterMark = true;
            // Only one watermark track is used: if one exists, its first track is reopened for
            // editing instead of creating a new one.
            if(timelineDataOperate.watermarkTracks().size()>0){
                UUID uid = timelineDataOperate.watermarkTracks().get(0).getIdentify();
                editWatermarkCGContainter(uid);
                return;
            }
        }

        CXEBaseTemplateItem item = CXEBaseTemplate.getInstance(context).plateItem(groupIndex,type);
        boolean fontFit = true;
        // News and Educations templates turn off font fitting; those two and Watermark also force
        // single-line text.
        if(type == CXEBaseTemplateItemType.News || type == CXEBaseTemplateItemType.Educations){
            fontFit = false;
        }
        cgContainerView.removeAllItems();
        cgContainerView.setWatermark(type == CXEBaseTemplateItemType.Watermark);

        // Returning here leaves the container already emptied and its watermark flag already set.
        if (null == mediaPlayView.getLayoutParams()) {
            return;
        }

        // item.rect is in fractions of the play view, e.g. left 0.1 and width 0.5 on a 1000 px
        // view give x 100 and width 500.
        PointF image_orgin = new PointF(mediaPlayView.getMeasuredWidth() * item.rect.left, mediaPlayView.getMeasuredHeight() * item.rect.top);
        SizeF cgSize = new SizeF(mediaPlayView.getMeasuredWidth() * item.rect.width(), mediaPlayView.getMeasuredHeight() * item.rect.height());
        if(type == CXEBaseTemplateItemType.Watermark){
            // Watermark size is forced to 16:9, from the width when screenType is 2 (320 wide
            // gives 180 high) and from the height when it is 3 (90 high gives 160 wide). Other
            // screen types keep the template size.
            if(this.screenType==2){
                cgSize = new SizeF(cgSize.getWidth(), cgSize.getWidth() / 16f * 9f);
            }else if(this.screenType==3){
                cgSize = new SizeF(cgSize.getHeight() /9f* 16f, cgSize.getHeight());
            }
        }

        for (CXEBasePlateImage iti:item.images) {
            CXECGImageView imageView = (CXECGImageView)cgContainerView.appendItem(CXECGContainerItemType.Image, iti.rect);
            if( imageView!=null){
                imageView.setImgPath(iti.image);
                imageView.setImageBitmap(CXEBaseTemplate.getInstance(context).image(iti.image));
            }
        }

        String font = "";
        int fontColor = 0;
        for (CXEBasePlateText iti:item.texts) {
            CXECGTitleLabel labelView = (CXECGTitleLabel) cgContainerView.appendItem(CXECGContainerItemType.Text, iti.rect,iti.rotation);
            if( labelView!=null){
                labelView.isWaterMark = isWaterMark;
                labelView.setFontFit(fontFit);
                if(type==CXEBaseTemplateItemType.News||type==CXEBaseTemplateItemType.Educations||type==CXEBaseTemplateItemType.Watermark){
                    labelView.setSingleLine(true);
                }else{
                    labelView.setSingleLine(false);
                }
                labelView.setTextColor(iti.textColor);
                labelView.setFont(iti.fontName);
                if(isWaterMark){
                    labelView.setText(R.string.watermark_default);
                    labelView.setEditTextSize(30);
                }
                // The first text with a non-zero color, and the first non-empty font, seed the
                // title panel; a color of 0 is treated as unset.
                if(fontColor==0){
                    fontColor = iti.textColor;
                }
                if(font.isEmpty()){
                    font = iti.fontName;
                }

            }
        }
        cgContainerView.resetView();
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Math.round(cgSize.getWidth()) + 72, Math.round(cgSize.getHeight()) + 72);
        params1.leftMargin = Math.round(image_orgin.x) - 36;
        params1.topMargin = Math.round(image_orgin.y) - 36;
        cgContainerView.setLayoutParams(params1);
        cgContainerView.calculateSizes();
        cgContainerView.setVisibility(View.VISIBLE);
        cgContainerView.initializationComplete();
        cgContainerView.trackId = null;
        // initKeyBoard runs before setEditText because keyBoard starts out null.
        initKeyBoard(CXEKeyboardToolbarType.Text);
        keyBoard.setEditText("");
        mediaPlayView.addView(cgContainerView);
        addCGContainer(!isWaterMark);
        isEditCGContainer = true;
        CXETittlewordPannelInfo info = new CXETittlewordPannelInfo();
        if( !font.isEmpty() ){
            info.font = font;
        }
        if( fontColor != 0 ){
            info.color = fontColor;
        }
        mvMenuView.renewTittleword(info);
        updatePlayToolbar();
    }

    /**
     * During playback previous, next and add are disabled and the play button shows stop.
     */
    void uiControlStatePlay() {
        mediaControlView.setPlayImage(R.mipmap.icon_controls_stop_on);
        mediaControlView.setPlayEnadble(true);
        mediaControlView.setPlayLastEnadble(false);
        mediaControlView.setPlayNextEnadble(false);

        mediaControlView.setPlayAddEnadble(false);
    }

    void uiControlStateStop(boolean needChangeTime) {
        mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
        mediaControlView.setPlayEnadble(true);
        mediaControlView.setPlayLastEnadble(true);
        mediaControlView.setPlayNextEnadble(true);

        CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(false);
        CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
        // A trailer clip selected at the playhead keeps the add button disabled.
        if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
            mediaControlView.setPlayAddEnadble(false);
        }else {
            mediaControlView.setPlayAddEnadble(true);
        }

        // Within 0.1 s of the end, next and play are disabled, e.g. from 29.9 s on a 30 s
        // timeline. This applies only when needChangeTime is true.
        if(needChangeTime&&timeLineView.getCurrentTime()>=(timelineDataOperate.data().getDuration()-0.1))
        {
            mediaControlView.setPlayNextEnadble(false);
            mediaControlView.setPlayImage(R.mipmap.icon_controls_play_on);
            mediaControlView.setPlayPlayEnable(false);
        }

        updatePlayToolbar();
    }

    private void engineplay() {
        mvMenuView.isEditGif();
        mvMenuView.emptySpaceClick();
        hideFxAdjust();
        //有视频再播放
        if(timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips()!=null&&timelineDataOperate.data().getTrack(CXETimelineTrackType.Video).getClips().size()!=0){
            timeLineView.setEnbaleEditMatter(false);
            if (isPlaying) {
                engine.stop();
                setPlaying(false);
                uiControlStateStop(false);
                updateUndoRedoState(false);
                CXETimelineClipDataHandle clipHandle = timeLineView.getCurrentClipDatas(false);
                CXETimelineClip clip = CXEEditTranslate.clipHandle2Data(clipHandle);
                if (clip != null && clip.getClipType() == CXEClipType.Trailer) {
                    mediaControlView.setPlayAddEnadble(false);
                }else {
                    mediaControlView.setPlayAddEnadble(true);
                }
            } else {
                // Playing is set before engine.play and set again at the preparing stage.
                setPlaying(true);
                updateUndoRedoState(true);
                tittlewordFinish();
                saveAnimationContainer();
                mvMenuView.showBottomMenu();
                timeLineView.hideAudioOut();
                // Every engine stage is posted through handler, so state and UI changes run on
                // handler's thread rather than in the engine callback; notify always returns 0.
                engine.play(new CXEngineInterface.PlayParam(new CXEngineInterface.Notifiable() {
                    @Override
                    public int notify(CXEngineInterface.ActionStage actionStage, double progress, final double position, String info) {
                        if (actionStage == CXEngineInterface.ActionStage.running) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    engineNotify(position, true);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.preparing) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlaying(true);
                                    uiControlStatePlay();
                                    updateUndoRedoState(true);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setPlaying(false);
                                    uiControlStateStop(false);
                                    updateUndoRedoState(false);
                                }
                            });
                        } else if (actionStage == CXEngineInterface.ActionStage.finished) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // On finish, the final position is pushed before the
                                        // stopped state is applied.
                                        engineNotify(position, true);
                                        setPlaying(false);
                                        uiControlStateStop(true);
                                        updateUndoRedoState(false);
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }
                        return 0;
                    }
                }));
            }
        }
    }
    void editWatermarkCGContainter(UUID trackId)
    {
        CXETimelineTrack track = timelineDataOperate.data().getTrack(trackId);
        if(track == null){
            return;
        }
        CXETimelineClip clip = track.getClips().get(0);
        if( clip == null ){
            return;
        }
        CXETimelineCG cg = (CXETimelineCG)clip.getClip();
        // Playback is stopped before the watermark editor opens; only the CG's first position is
        // used.
        engine.stop();

        editCGContainer(cg.getPositions().get(0),cg.getSize(),
                cg.getScaleX(),cg.getScaleY(),cg.getRotation(),
                cg.getTranslationX(),cg.getTranslationY(),cg.getObjects(),trackId,true,cg.getTextRoate());

        updateSaveAndBuildState();
        updateUndoRedoState(false);
        updatePlayToolbar();
    }
    private void toMediaPickter(){
        Intent intent = new Intent(context,CXEMediaPicker.class);
        intent.putExtra("isAdd",true);
        // getInsertPosition must run first so that this.insertPosition is current when it is put
        // into the intent.
        getInsertPosition();
        intent.putExtra("playPosition",this.insertPosition);
        intent.putExtra("uuid",uuidData);
        startActivityForResult(intent, 11);
    }
}
