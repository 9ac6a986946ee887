/*
 * Draws one clip on an editing timeline as a row of frame thumbnails inside a frame whose width
 * follows the clip's trimmed duration, and lets the user drag the left and right handles to change
 * the trim-in and trim-out points. All timing, trim values, flags and frame decoding come from the
 * CXETimlineViewDelegate through the clip handle. The view keeps a list of CXEFrameImageModel
 * entries, and entry i is expected to match ImageView child i of linIn, because appendImage and
 * updateImageView both look up children by that index. Width and thumbnail spacing share one
 * scale, 260 px per 12 s of clip time times the zoom, and zoomView, updateData and changeSpeed
 * recompute both before rebuilding the row. The touch handlers report trims through clipTrimePre,
 * clipTrimeIng and clipTrimeEnd, and ask the listener to lock or scroll the parent scroll view.
 */
package com.ixnevex.cxeeditor.impl.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luoxudong.app.threadpool.ThreadPoolHelp;
import com.ixnevex.cxedata.interfaces.Timeline.CXETimelineClipDataHandle;
import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXEAppConstants;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.CXETimlineViewDelegate;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEMediaMetadataRetrieverUtils;
import com.ixnevex.cxeeditor.impl.utils.CXImageLoadUtils;
import com.ixnevex.cxeeditor.impl.view.CXEDrawView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("HandlerLeak")
public class CXETimelineVideoClipView extends RelativeLayout {

    private LinearLayout linIn;
    private LinearLayout linOut;
    private View viewRight;
    private View viewLeft;
    private TextView tvTime;
    private View viewTop;
    private View viewBottom;
    private ImageView ivFxFlage;
    private ImageView ivmuteFlage;
    private CXEDrawView viewIn;
    private ImageView ivLeftLeft;
    private ImageView ivLeftRight;
    private ImageView ivRightLeft;
    private ImageView ivRightRight;

    private RelativeLayout.LayoutParams paramRe;
    private LinearLayout.LayoutParams paramLin;
    /**
     * Raw screen x of the last accepted drag position. Both handle listeners share it, and it is
     * reset to 0 on release.
     */
    private double lastX;
    /**
     * Horizontal drag step in pixels for the current move. It is clamped and recomputed when a
     * trim limit is hit.
     */
    private double dx;
    private double matterWidth = 0;//可移动区的总长度
    private int visibility;//out区域显示状态
    private ImageView imageTemp;//临时变量
    private Bitmap bitmap;

    private UUID uuid;//当前视图的id

    private CXETimlineViewDelegate timlineViewDelegate;
    private CXETimelineClipDataHandle clipDataHandle;

    /**
     * Thumbnail models kept in the same order as the children of linIn, so a list index doubles as
     * a child index.
     */
    private List<CXEFrameImageModel> list;
    /**
     * Seconds of clip time covered by one thumbnail at the current zoom: ratio × 12 for video, or
     * 4 for still images, divided by zoom.
     */
    private double imageTimeInterval;
    /**
     * Thumbnail aspect ratio (width over height). For a missing video file it is instead the
     * trimmed duration divided by 12.
     */
    private double ratio;
    private double originalTrim = 0;// 改变长度之前的trim值


    private boolean trimPre = false; //裁剪即将发生，按下时赋值为true,用来发送裁剪预警
    private int framgeWidth = 0;//每一小框的的宽度
    private boolean clipFileExist = true;//文件是否存在
    private double zoom = 0.0;// 缩放参数
    private boolean isImage = false;//当前视图显示的是否是静态图片的素材
    private Handler handler;
    private long loadTime = 0;//加载图片开始时间

    private Context context;

    /**
     * The order of steps matters. getFrameWidth must run first, because it sets isImage, ratio,
     * clipFileExist and the unzoomed imageTimeInterval that every later sizing step reads.
     */
    public CXETimelineVideoClipView(Context context, CXETimlineViewDelegate delegate, CXETimelineClipDataHandle clipDataHandle) {
        super(context);
        this.context = context;
        clipFileExist = true;
        handler = new Handler();
        uuid = UUID.randomUUID();
        this.clipDataHandle = clipDataHandle;
        timlineViewDelegate = delegate;
        getFrameWidth();
        list = new ArrayList<>();
        findView(View.inflate(context, R.layout.mv_frame_list, this));
        setListener();
        setView();
        // zoom is still 0.0 at this point, so the audio track zoom from the delegate is used.
        // setViewSize then finds this.zoom equal to its argument, so updateInterval leaves the
        // interval unchanged.
        if (zoom == 0.0)
            zoom = delegate.getAudioTrackZoom();
        // Converts the unzoomed interval into seconds per thumbnail. Example: a 16:9 video has
        // ratio 1.778 and a base interval of 21.33 s, which becomes 10.67 s at zoom 2.
        imageTimeInterval = imageTimeInterval / zoom;
        setViewSize();
        updateViewState();
        initeView();

    }

    /**
     * Builds the row from scratch: a new model list, the child views, the margin that hides the
     * pre-trim tile, and then the frame request.
     */
    private void initeView() {
        initeList();
        setListToView();
        moveInLeft(-1);
        getFrameImage();
    }

    /**
     * Same sequence as initeView, except that resetList retimes the existing entries instead of
     * creating a new list.
     */
    private void resetView() {
        resetList(zoom);
        setListToView();
        moveInLeft(-1);
        getFrameImage();
    }

    /**
     * updateInterval must run before this.zoom is overwritten, because it scales by old zoom over
     * new zoom. Example: 10 s at zoom 1 becomes 5 s at zoom 2. Frames are not fetched here;
     * zoomEnd does that once the gesture ends.
     */
    public void zoomView(double zoom) {
        updateInterval(zoom);
        updateWidthVaule(zoom);
        setViewWidth((int) matterWidth);
        resetList(zoom);
        setListToView();
        moveInLeft(-1);
        this.zoom = zoom;
    }

    /**
     * Skips the frame request for still images, whose tiles load the file directly, and for a row
     * clamped to the minimum width.
     */
    public void zoomEnd() {
        if (isImage)
            return;
        if (matterWidth == CXEAppConstants.matterMinWidth)
            return;
        getFrameImage();
    }

    /**
     * Has an effect only while this.zoom still holds the previous zoom. If both values are equal,
     * the interval is unchanged.
     */
    private void updateInterval(double zoom) {
        imageTimeInterval = imageTimeInterval * this.zoom / zoom;
    }


    private boolean updateWidthVaule(double zoom) {
        // Example: a 6 s clip at zoom 2 gives 6 × 260 / 12 × 2 = 260 px. Returns false only when
        // the width is raised to the minimum.
        matterWidth = timlineViewDelegate.getClipDuration(clipDataHandle) * 260.0 / 12.0 * zoom;
        if (matterWidth < CXEAppConstants.matterMinWidth) {
            matterWidth = CXEAppConstants.matterMinWidth;
            return false;
        }
        // Still images are capped at four tiles of ratio × 260 px, the number of tiles initeList
        // creates for them.
        if (isImage) {
            if (matterWidth > ratio * 260.0 * 4)
                matterWidth = ratio * 260.0 * 4;
        }
        return true;
    }

    /**
     * Refreshes the trim markers, the mute icon and the effect icon from the delegate.
     */
    private void updateViewState() {
        updateTrimImage();
        updateMuteFlag();
        updateFxFlag();
    }

    /**
     * Computes matterWidth, applies it to the outer frame, inner overlay and borders, and
     * refreshes the duration label.
     */
    private void setViewSize() {
        updateWidthVaule(zoom);
        updateInterval(zoom);
        setViewWidth((int) matterWidth);
        setTime();
    }

    /**
     * True when the handles and borders were last set VISIBLE through setOutVisibility.
     */
    public boolean isShowOut() {
        return visibility == View.VISIBLE ? true : false;
    }

    private void initeList() {
        list = new ArrayList<>();
        // Missing file: a single empty placeholder three base tiles wide. resetList later resizes
        // it to twice matterWidth.
        if (!clipFileExist) {
            CXEFrameImageModel image = new CXEFrameImageModel();
            image.setBmp(null);
            image.setTime(0);
            image.setWidth(ratio * 780);
            list.add(image);
            return;
        }
        // Video: tiles start at trimIn and step by imageTimeInterval while the start is before
        // trimOut, so the last tile may reach past trimOut. Example: trimIn 2, trimOut 10 and
        // interval 4 give tiles at 2 and 6.
        if (!isImage) {
            double trimIn = timlineViewDelegate.getClipTrimIn(clipDataHandle);
            double trimOut = timlineViewDelegate.getClipTrimOut(clipDataHandle);
            double starTime = trimIn;
            double width = ratio * 260.0;
            while (starTime < trimOut) {
                CXEFrameImageModel image = new CXEFrameImageModel();
                image.setBmp(bitmap);
                image.setTime(starTime);
                image.setWidth(width);
                list.add(image);
                starTime += imageTimeInterval;
            }
            // Adds one tile before trimIn, which moveInLeft hides with a negative margin, so
            // dragging the left handle outward reveals a frame that is already there.
            if (trimIn > 0) {
                CXEFrameImageModel image = new CXEFrameImageModel();
                image.setBmp(bitmap);
                image.setTime(trimIn - imageTimeInterval);
                image.setWidth(width);
                list.add(0, image);
            }
            // Adds a tile at trimOut when more of the source lies beyond it, so extending the
            // right edge has a frame to show.
            if (trimOut < timlineViewDelegate.getClipPhysicalDuration(clipDataHandle)) {
                CXEFrameImageModel image = new CXEFrameImageModel();
                image.setBmp(bitmap);
                image.setTime(trimOut);
                image.setWidth(width);
                list.add(image);
            }
        } else {
            // Still image: four identical tiles that carry the file path and no bitmap.
            // addViewToLinearLayout loads the file into each one.
            CXEFrameImageModel image = new CXEFrameImageModel();
            image.setFilePath(timlineViewDelegate.getClipUrl(clipDataHandle));
            image.setLen(4);
            double width = ratio * 260.0;
            image.setWidth(width);
            list.add(image);

            CXEFrameImageModel image1 = new CXEFrameImageModel();
            image1.setFilePath(timlineViewDelegate.getClipUrl(clipDataHandle));
            image1.setLen(4);
            image1.setWidth(width);
            list.add(image1);

            CXEFrameImageModel image2 = new CXEFrameImageModel();
            image2.setFilePath(timlineViewDelegate.getClipUrl(clipDataHandle));
            image2.setLen(4);
            image2.setWidth(width);
            list.add(image2);

            CXEFrameImageModel image3 = new CXEFrameImageModel();
            image3.setFilePath(timlineViewDelegate.getClipUrl(clipDataHandle));
            image3.setLen(4);
            image3.setWidth(width);
            list.add(image3);
        }
    }

    /**
     * Appends child views for entries beyond the current child count and passes the others to
     * updateImageView. It never removes children; resetList does that.
     */
    private void setListToView() {
        if (list == null || list.size() <= 0)
            return;
        int num = list.size();
        for (int i = 0; i < num; i++) {
            if (i > linIn.getChildCount() - 1)
                addViewToLinearLayout(-1, list.get(i));
            else
                updateImageView(i, list.get(i));
        }
    }

    /**
     * Retimes the list for the current interval, grows it when the trim range needs more tiles,
     * and then drops surplus child views.
     */
    private void resetList(double zoom) {
        // Missing file: only the single placeholder is resized, to twice matterWidth.
        if (!clipFileExist) {
            list.get(0).setWidth(matterWidth * 2);
            setListToView();
            return;
        }
        if (!isImage) {
            double trimIn = timlineViewDelegate.getClipTrimIn(clipDataHandle);
            double trimOut = timlineViewDelegate.getClipTrimOut(clipDataHandle);
            double tatalDuration = timlineViewDelegate.getClipPhysicalDuration(clipDataHandle);
            // Counts the tiles the trim range needs. Example: trimIn 2, trimOut 10, physical
            // duration 20 and interval 4 give 8 / 4 = 2, plus one for each edge tile, plus one,
            // which is 5.
            int oldNum = (int) ((trimOut - trimIn) / imageTimeInterval);
            if (trimIn > 0)
                oldNum = oldNum + 1;
            if (trimOut < tatalDuration)
                oldNum = oldNum + 1;
            oldNum = oldNum + 1;
            int newNum = list.size();
            double startTime = trimIn;
            int i = 0;
            // The list is shorter than needed. Existing entries are retimed from the start, new
            // entries continue the same time step, and a trimOut edge tile follows when the source
            // continues.
            if (oldNum > newNum) {
                if (trimIn > 0) {
                    list.get(0).setTime(trimIn - imageTimeInterval);
                    i = 1;
                }
                for (; i < newNum; i++) {
                    list.get(i).setTime(startTime);
                    startTime = startTime + imageTimeInterval;
                }
                for (; newNum <= oldNum; newNum++) {
                    CXEFrameImageModel image = new CXEFrameImageModel();
                    image.setBmp(bitmap);
                    image.setTime(startTime);
                    image.setWidth(ratio * 260.0);
                    list.add(image);
                    startTime = startTime + imageTimeInterval;
                }
                if (trimOut < tatalDuration) {
                    CXEFrameImageModel image2 = new CXEFrameImageModel();
                    image2.setBmp(bitmap);
                    image2.setTime(trimOut);
                    image2.setWidth(ratio * 260.0);
                    list.add(image2);
                }
            } else {
                if (trimIn > 0) {
                    list.get(0).setTime(trimIn - imageTimeInterval);
                    i = 1;
                }
                for (; i < newNum; i++) {
                    list.get(i).setTime(startTime);
                    startTime = startTime + imageTimeInterval;
                }
            }

            // Makes the last entry show the trimOut frame whenever the source runs beyond trimOut.
            if (trimOut < tatalDuration) {
                list.get(list.size() - 1).setTime(trimOut);
            }
        }
        // Removes child views beyond the list size, working from the end, so list index and child
        // index stay aligned.
        int currentNum = linIn.getChildCount();
        int needNum = list.size();
        for (int i1 = currentNum - 1; needNum <= i1; i1--) {
            linIn.removeViewAt(i1);
        }

    }

    /**
     * loadTime is stamped before the request, so getLoadImageTime reports when the current batch
     * started. The delegate receives this view, whose public getters give the time range, spacing
     * and size of the frames needed.
     */
    private void getFrameImage() {
        if (isImage || !clipFileExist)
            return;
        loadTime = System.currentTimeMillis();
        timlineViewDelegate.getClipFrameImages(this);
    }

    /**
     * Places a decoded frame by time. The first tile whose span [time, time + interval) contains
     * it receives the bitmap on the child with the same index. Example: tiles at 0, 4 and 8 with
     * interval 4 send time 5.0 to child 1. A time outside every span is ignored.
     */
    public void appendImage(double time, Bitmap bitmap) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (time >= list.get(i).getTime() && time < (list.get(i).getTime() + imageTimeInterval)) {
                    imageTemp = (ImageView) linIn.getChildAt(i);
                    imageTemp.setImageBitmap(bitmap);
                    return;
                }
            }
        }
    }

    /**
     * Derives the per-clip constants: isImage, ratio, framgeWidth, the unzoomed imageTimeInterval,
     * and clipFileExist when the file is absent.
     */
    private void getFrameWidth() {
        String road = timlineViewDelegate.getClipUrl(clipDataHandle).replace("file://", "");
        isImage = timlineViewDelegate.getClipIsImage(clipDataHandle);
        if (!isImage) {
            if (new File(road).exists()) {
                CXEMediaMetadataRetrieverUtils.CXEMetadataRetrieverModel retriever = CXEMediaMetadataRetrieverUtils.instance().getRetrieverModel(road);
                if (retriever != null)
                    ratio = retriever.getRatio();
                else
                    ratio = 1.0 / 3.0;
                // Thumbnail width is the aspect ratio times the 260 px thumbnail height. When no
                // retriever model is available, ratio falls back to 1/3.
                framgeWidth = (int) (ratio * 260.0);
            } else {
                // Missing video: the ratio makes one tile of ratio × 260 px span the whole trimmed
                // clip at zoom 1. clipFileExist = false stops frame loading.
                double trimIn = timlineViewDelegate.getClipTrimIn(clipDataHandle);
                double trimOut = timlineViewDelegate.getClipTrimOut(clipDataHandle);
                ratio = (trimOut - trimIn) / 12.0;
                framgeWidth = (int) (ratio * 260.0);
                clipFileExist = false;
            }
            // ratio × 12 s is the time a tile of ratio × 260 px covers at 260 px per 12 s. Callers
            // divide it by zoom.
            imageTimeInterval = ratio * 12.0;
        } else {
            if (new File(road).exists())
                ratio = getImageWidthHeight(road);
            else {
                ratio = 1.0 / 3.0;
                clipFileExist = false;
            }
            // Still images use 4 s per tile and a fixed reported tile width of 86 px.
            imageTimeInterval = 4.0;
            framgeWidth = 86;
        }
    }

    /**
     * With inJustDecodeBounds set, only the image header is read, so no pixel memory is allocated.
     * The result is width over height.
     */
    private double getImageWidthHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int bmpWidth = options.outWidth;
        int bmpHeight = options.outHeight;
        return ((double) bmpWidth / (double) bmpHeight);
    }

    public double getFirsetImageTime() {
        if (list != null && list.size() > 0)
            return list.get(0).getTime();
        return 0;
    }

    /**
     * An empty list falls back to the clip's full physical duration.
     */
    public double getLastImageTime() {
        if (list != null && list.size() > 0) {
            return list.get(list.size() - 1).getTime();
        }
        return timlineViewDelegate.getClipPhysicalDuration(clipDataHandle);
    }

    /**
     * framgeWidth by the fixed 260 px thumbnail height. getUiSize returns the same size.
     */
    public SizeF getImageSize() {
        return new SizeF(framgeWidth, 260.0F);
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getImageTimeInterval() {
        return imageTimeInterval;
    }

    public SizeF getUiSize() {
        return new SizeF(framgeWidth, 260.0F);
    }

    public int getVisibility() {
        return visibility;
    }

    public int getMatterWidth() {
        return (int) matterWidth;
    }

    /**
     * Re-reads the clip constants from the delegate. getFrameWidth resets the interval to its
     * unzoomed value, so it is divided by the current zoom again before sizing and rebuilding.
     */
    public void updateData() {
        getFrameWidth();
        imageTimeInterval = imageTimeInterval / zoom;
        setViewSize();
        updateTrimImage();
        resetView();
    }


    /**
     * The outer markers follow the delegate's trim-validity flags. The inner markers show only
     * while the duration exceeds 1 s, the minimum that both drag handlers enforce.
     */
    private void updateTrimImage() {
        if (timlineViewDelegate.getClipTrimInValid(clipDataHandle))
            ivLeftLeft.setVisibility(View.VISIBLE);
        else
            ivLeftLeft.setVisibility(View.GONE);
        if (timlineViewDelegate.getClipTrimOutValid(clipDataHandle))
            ivRightRight.setVisibility(View.VISIBLE);
        else
            ivRightRight.setVisibility(View.GONE);
        if (timlineViewDelegate.getClipDuration(clipDataHandle) > 1) {
            ivLeftRight.setVisibility(View.VISIBLE);
            ivRightLeft.setVisibility(View.VISIBLE);
        } else {
            ivLeftRight.setVisibility(View.GONE);
            ivRightLeft.setVisibility(View.GONE);
        }
    }

    /**
     * -1 is a marker meaning "realign from trimIn"; any other value is a relative shift of the
     * margin. Nothing happens while the row is at the minimum width.
     */
    private void moveInLeft(double vaule) {
        if (matterWidth > CXEAppConstants.matterMinWidth) {
            double trimIn = timlineViewDelegate.getClipTrimIn(clipDataHandle);
            if (vaule != -1) {
                paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
                paramLin.leftMargin = paramLin.leftMargin + (int) vaule;
                linIn.setLayoutParams(paramLin);
            } else {
                // At trimIn 0 there is no pre-trim tile, so the row starts flush with the left
                // edge.
                if (trimIn == 0) {
                    paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
                    paramLin.leftMargin = 0;
                    linIn.setLayoutParams(paramLin);
                } else {
                    paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
                    // Otherwise the first tile is the pre-trim tile, and a negative margin of its
                    // width hides it.
                    paramLin.leftMargin = -(int) list.get(0).getWidth();
                    linIn.setLayoutParams(paramLin);
                }

            }
            setTime();
        }
    }


    /**
     * Fixed pixel sizes: thumbnails are 260 px tall, the outer frame parts are 268 px (260 plus
     * two 4 px borders), and the handles are 45 px wide. The outer frame starts hidden.
     */
    private void setView() {
        tvTime.setTextColor(CXECommonDefine.getInstance().getColor().TimelineCliptimeTextColor);
        viewBottom.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipFrame);
        viewTop.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipFrame);
        setOutVisibility(View.GONE);
        paramRe = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
        paramRe.height = 268;
        linOut.setLayoutParams(paramRe);
        paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
        paramLin.height = 260;
        linIn.setLayoutParams(paramLin);
        paramRe = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
        paramRe.height = 268;
        viewLeft.setLayoutParams(paramRe);
        paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
        paramRe.height = 268;
        viewRight.setLayoutParams(paramRe);
        paramLin = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        paramLin.height = 4;
        viewTop.setLayoutParams(paramLin);
        paramLin = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
        paramLin.height = 4;
        viewBottom.setLayoutParams(paramLin);

        paramRe = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
        paramRe.height = 268;
        viewIn.setLayoutParams(paramRe);

        paramRe = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
        paramRe.width = 45;
        viewLeft.setLayoutParams(paramRe);

        paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
        paramRe.width = 45;
        viewRight.setLayoutParams(paramRe);

    }

    /**
     * May be null; every call to it is guarded.
     */
    private OnTimelineVideoClipListener listener;

    public void setOnCallbackListener(OnTimelineVideoClipListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the container that holds this clip view and its scroll view.
     */
    public interface OnTimelineVideoClipListener {
        // 设置父类视图是否可滑动scrollview
        void setScrollViewScrollEnable(boolean enable);

        // 设置将父视图scrollview滚动
        void scrollBy(boolean isIn, CXETimelineClipDataHandle clipData, int scrollBy);

        //点击回调
        void frameClick(CXETimelineClipDataHandle id);
    }

    // 查找findView
    private void findView(View view) {
        linIn = (LinearLayout) view.findViewById(R.id.mv_frame_list_lin_in);
        linOut = (LinearLayout) view.findViewById(R.id.mv_frame_list_lin_out);
        viewLeft = view.findViewById(R.id.mv_frame_list_view_left);
        viewRight = view.findViewById(R.id.mv_frame_list_view_right);
        tvTime = (TextView) view.findViewById(R.id.mv_frame_list_tv_time);
        viewTop = view.findViewById(R.id.mv_frame_list_view_top);
        viewBottom = view.findViewById(R.id.mv_frame_list_view_bottom);
        ivFxFlage = (ImageView) view.findViewById(R.id.mv_frame_list_iv_fxflage);
        ivmuteFlage = (ImageView) view.findViewById(R.id.mv_frame_list_iv_muteflag);
        viewIn = (CXEDrawView) view.findViewById(R.id.mv_frame_list_view_in);

        ivLeftLeft = (ImageView) view.findViewById(R.id.mv_frame_list_view_iv_left_left);
        ivLeftRight = (ImageView) view.findViewById(R.id.mv_frame_list_view_iv_left_right);
        ivRightLeft = (ImageView) view.findViewById(R.id.mv_frame_list_view_iv_right_left);
        ivRightRight = (ImageView) view.findViewById(R.id.mv_frame_list_view_iv_right_right);
    }

    // 设置监听 setListener
    private void setListener() {
        // The left handle changes trim-in, the right handle changes trim-out, and a tap on the
        // thumbnail row reports a click.
        viewRight.setOnTouchListener(onTouchListenerRight);
        viewLeft.setOnTouchListener(onTouchListenerLeft);
        linIn.setOnClickListener(click);
    }

    /**
     * Dragging the left handle changes trimIn. The width is recomputed from the remaining
     * duration, and the thumbnails shift the opposite way so that frames stay put over the
     * timeline.
     */
    @SuppressLint("ClickableViewAccessibility")
    OnTouchListener onTouchListenerLeft = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                // Records the start x, locks the parent scroll, and saves trimIn so the end event
                // can report the values before and after.
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    if (listener != null)
                        listener.setScrollViewScrollEnable(false);
                    originalTrim = timlineViewDelegate.getClipTrimIn(clipDataHandle);//获得改变之前的trimin值
                    trimPre = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dx = (int) event.getRawX() - lastX;
                    // 横坐标偏移值为0，则直接返回true
                    if (dx == 0)
                        return true;

                    // Dead zone of ±3 px. Smaller moves are ignored until one exceeds it; that
                    // move sends clipTrimePre and clears trimPre, which also tells ACTION_UP to
                    // send clipTrimeEnd.
                    if (trimPre && dx > 3 || trimPre && dx < -3) {
                        timlineViewDelegate.clipTrimePre(true, clipDataHandle);
                        trimPre = false;
                    } else if (trimPre) {
                        return true;
                    }

                    // The width is read back from linOut, so each move starts from what is on
                    // screen.
                    paramRe = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
                    matterWidth = paramRe.width;
                    // Converts pixels to seconds. Example: with framgeWidth 462 and an interval of
                    // 21.33 s, a 46 px drag is about 2.12 s.
                    double trim = dx * imageTimeInterval / framgeWidth;
                    double in = timlineViewDelegate.getClipTrimIn(clipDataHandle);
                    double duration = timlineViewDelegate.getClipDuration(clipDataHandle);


                    // Clamps so trimIn cannot go below 0 and at least 1 s of duration remains. dx
                    // is recomputed from the clamped trim, so the width, margin and lastX all move
                    // by the accepted amount only.
                    if (in < -trim) {
                        //limited by the smallest
                        trim = -in;
                        dx = framgeWidth * trim / imageTimeInterval;

                    } else if (duration - trim < 1) {
                        //limited by the biggest
                        trim = duration - 1;
                        dx = framgeWidth * trim / imageTimeInterval;

                    }
                    // A move that was fully clamped changes nothing except the trim markers.
                    if (dx == 0) {
                        updateTrimImage();
                        return true;
                    }

                    // A positive trim (dragging right) shortens the remaining duration and
                    // therefore the width.
                    double value = framgeWidth * (duration - trim) / imageTimeInterval;
                    double vaule_temp = matterWidth;

                    if (value < CXEAppConstants.matterMinWidth) {
                        matterWidth = CXEAppConstants.matterMinWidth;
                    } else
                        matterWidth = value;

                    if (isImage) {
                        if (matterWidth > ratio * 260.0 * 4)
                            matterWidth = ratio * 260.0 * 4;
                    }

                    // linOut, viewIn, viewTop and viewBottom share one width, as in setViewWidth.
                    paramRe.width = (int) matterWidth;
                    linOut.setLayoutParams(paramRe);

                    paramRe = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
                    paramRe.width = (int) matterWidth;
                    viewIn.setLayoutParams(paramRe);

                    paramLin = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
                    paramLin.width = (int) matterWidth;
                    viewTop.setLayoutParams(paramLin);

                    paramLin = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
                    paramLin.width = (int) matterWidth;
                    viewBottom.setLayoutParams(paramLin);

                    // lastX advances by the accepted dx, not to the finger position, so movement
                    // cut off by a clamp is measured again on the next move.
                    lastX = lastX + dx;
                    // Equals trim after clamping, and is used as the trim-in delta reported below.
                    double timelineTrim = dx * imageTimeInterval / framgeWidth;
                    if (matterWidth > CXEAppConstants.matterMinWidth) {
                        // 设置内部滑动偏移视图
                        paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
                        // Shifting the thumbnails by -dx keeps them fixed relative to the timeline
                        // while the left edge moves. The cap at 0 keeps the first tile from
                        // separating from the edge.
                        double leftMargin = paramLin.leftMargin - dx;
                        if (leftMargin > 0) {
                            leftMargin = 0;
                        }
                        paramLin.leftMargin = (int) leftMargin;
                        linIn.setLayoutParams(paramLin);
                    } else {
                        // 设置内部偏移值
                        paramLin = (LinearLayout.LayoutParams) linIn.getLayoutParams();
                        // At the minimum width the margin is pinned instead: video hides one tile
                        // of framgeWidth, and images start at 0.
                        if (!isImage)
                            paramLin.leftMargin = -framgeWidth;
                        else
                            paramLin.leftMargin = 0;
                        linIn.setLayoutParams(paramLin);
                    }

                    // Reports the prospective trim-in (the current value plus the delta) while the
                    // drag continues.
                    timlineViewDelegate.clipTrimeIng(true, timlineViewDelegate.getClipTrimIn(clipDataHandle) + timelineTrim, clipDataHandle);

                    // 设置父类滑动
                    if (dx < 0) {
                        // 父类滚动，左侧向左滑
                        if (listener != null)
                            listener.scrollBy(true, null, (int) matterWidth - (int) vaule_temp);
                    } else {
                        // Dragging right passes the clip handle with the width change. Dragging
                        // left (the branch above) passes null.
                        if (listener != null)
                            listener.scrollBy(true, clipDataHandle, (int) matterWidth - (int) vaule_temp);
                    }
                    invalidate();
                    setTime();
                    updateTrimImage();
                    // Extending to the left can move trimIn into the first tile's span, so
                    // trimInUpdateView may prepend another tile.
                    if (dx < 0)
                        trimInUpdateView();
                    dx = 0;
                    break;
                // Unlocks the parent scroll. If a trim actually started, reports the final trimIn
                // with the saved value and rebuilds the tiles from the new trimIn.
                case MotionEvent.ACTION_UP:
                    lastX = 0;
                    if (listener != null)
                        listener.setScrollViewScrollEnable(true);
                    if (!trimPre) {
                        timlineViewDelegate.clipTrimeEnd(true, timlineViewDelegate.getClipTrimIn(clipDataHandle), originalTrim, clipDataHandle);
                        resetView();
                    }
                    break;
                // A secondary pointer lifting resets the drag origin.
                case MotionEvent.ACTION_POINTER_UP:
                    lastX = 0;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Mirrors the left handle for trimOut. The left edge stays fixed, so no margin shift is
     * applied.
     */
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener onTouchListenerRight = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Saves trimOut so clipTrimeEnd can report the values before and after.
                    lastX = (int) event.getRawX();
                    if (listener != null)
                        listener.setScrollViewScrollEnable(false);
                    originalTrim = timlineViewDelegate.getClipTrimOut(clipDataHandle);//获得改变之前的trimout值
                    trimPre = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dx = (int) event.getRawX() - lastX;
                    // 横坐标偏移值为0，则直接返回true
                    if (dx == 0)
                        return true;
                    // Same ±3 px dead zone as the left handle. Crossing it sends clipTrimePre for
                    // the trim-out side.
                    if (trimPre && dx > 3 || trimPre && dx < -3) {
                        timlineViewDelegate.clipTrimePre(false, clipDataHandle);
                        trimPre = false;
                    } else if (trimPre) {
                        return true;
                    }

                    paramRe = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
                    matterWidth = paramRe.width;
                    double trim = dx * imageTimeInterval / framgeWidth;

                    double out = timlineViewDelegate.getClipTrimOut(clipDataHandle);

                    double duration = timlineViewDelegate.getClipDuration(clipDataHandle);

                    double tatolduration = timlineViewDelegate.getClipPhysicalDuration(clipDataHandle);


                    // Clamps trimOut at the physical duration and keeps at least 1 s of duration.
                    // dx follows the clamped trim.
                    if (out + trim > tatolduration) {
                        //limited by the biggest
                        trim = tatolduration - out;
                        dx = framgeWidth * trim / imageTimeInterval;
                    } else if (duration + trim < 1) {
                        trim = -duration + 1;
                        dx = framgeWidth * trim / imageTimeInterval;

                    }

                    if (dx == 0) {
                        updateTrimImage();
                        return true;
                    }
                    // A positive trim (dragging right) lengthens the clip and therefore the width.
                    double vaule = framgeWidth * (duration + trim) / imageTimeInterval;

                    if (vaule < CXEAppConstants.matterMinWidth) {
                        matterWidth = CXEAppConstants.matterMinWidth;
                    } else
                        matterWidth = vaule;

                    if (isImage) {
                        if (matterWidth > ratio * 260.0 * 4)
                            matterWidth = ratio * 260.0 * 4;
                    }

                    paramRe.width = (int) matterWidth;
                    linOut.setLayoutParams(paramRe);

                    paramRe = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
                    paramRe.width = (int) matterWidth;
                    viewIn.setLayoutParams(paramRe);

                    paramLin = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
                    paramLin.width = (int) matterWidth;
                    viewTop.setLayoutParams(paramLin);

                    paramLin = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
                    paramLin.width = (int) matterWidth;
                    viewBottom.setLayoutParams(paramLin);

                    lastX = lastX + dx;
                    // Reports the prospective trim-out while dragging.
                    timlineViewDelegate.clipTrimeIng(false, timlineViewDelegate.getClipTrimOut(clipDataHandle) + trim, clipDataHandle);
                    // The parent is scrolled by the pulled-back distance only when shrinking. No
                    // scroll is requested when extending.
                    if (dx < 0) {
                        if (listener != null)
                            listener.scrollBy(false, clipDataHandle, (int) -dx);
                    }
                    invalidate();
                    setTime();
                    updateTrimImage();
                    // Extending can pass the last tile's time, so trimOutUpdateView may append
                    // another tile.
                    if (dx > 0)
                        trimOutUpdateView();
                    dx = 0;
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = 0;
                    if (listener != null)
                        listener.setScrollViewScrollEnable(true);
                    // Unlike the left handle, no resetView follows. Tiles added during the drag
                    // remain.
                    if (!trimPre)
                        timlineViewDelegate.clipTrimeEnd(false, timlineViewDelegate.getClipTrimOut(clipDataHandle), originalTrim, clipDataHandle);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    lastX = 0;
                    break;
                default:
                    break;
            }
            return true;
        };
    };

    /**
     * After a tile is prepended, the margin shifts left by its width, so the frames already shown
     * stay in place.
     */
    private void trimInUpdateView() {
        if (!clipFileExist)
            return;
        if (isImage)
            return;
        if (checkTrimInImageView())
            moveInLeft(-list.get(0).getWidth());
    }

    /**
     * The model is appended by checkTrimOutImageView and the view at the end here, keeping list
     * and child order aligned. Its frame is requested on a worker thread with false, where the
     * trim-in path passes true.
     */
    private void trimOutUpdateView() {
        if (!clipFileExist)
            return;
        if (isImage)
            return;
        if (checkTrimOutImageView()) {
            addViewToLinearLayout(-1,list.get(list.size() - 1));
            ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
                @Override
                public void run() {
                    timlineViewDelegate.getClipFrameImage(CXETimelineVideoClipView.this, false);
                }
            });
        }
    }

    /**
     * When trimIn falls before the end of the first tile's span, prepends a tile one interval
     * earlier, both model and view at index 0, and requests its frame on a worker thread. Example:
     * first tile at 6 s, interval 4 and trimIn 9 give 9 < 10, so a tile at 2 s is added.
     */
    private boolean checkTrimInImageView() {
        if (list != null && list.size() > 0) {
            double starTime = timlineViewDelegate.getClipTrimIn(clipDataHandle);
            double last_time = list.get(0).getTime();
            if (starTime < last_time + imageTimeInterval) {
                double newtime = last_time - imageTimeInterval;
                CXEFrameImageModel image = new CXEFrameImageModel();
                image.setBmp(bitmap);
                image.setTime(newtime);
                image.setWidth(ratio * 260.0);
                list.add(0, image);
                addViewToLinearLayout(0,list.get(0));
                ThreadPoolHelp.Builder.fixed(5).builder().execute(new Runnable() {
                    @Override
                    public void run() {
                        timlineViewDelegate.getClipFrameImage(CXETimelineVideoClipView.this, true);
                    }
                });
                return true;
            }
        }
        return false;

    }

    /**
     * Appends only the model when trimOut passes the last tile's start time; the caller adds the
     * view. Example: last tile at 12 s, interval 4 and trimOut 12.5 give a new tile at 16 s.
     */
    private boolean checkTrimOutImageView() {
        if (list != null && list.size() > 0) {
            double out_time = timlineViewDelegate.getClipTrimOut(clipDataHandle);
            if (out_time > list.get(list.size() - 1).getTime()) {
                double time = list.get(list.size() - 1).getTime() + imageTimeInterval;
                CXEFrameImageModel image = new CXEFrameImageModel();
                image.setBmp(bitmap);
                image.setTime(time);
                image.setWidth(ratio * 260.0);
                list.add(image);
                return true;
            }
        }
        return false;

    }

    // 设置视图的宽度
    private void setViewWidth(int width) {
        // Applies one width to the outer frame, inner overlay and both borders, so they stay the
        // same length.
        paramRe = (RelativeLayout.LayoutParams) linOut.getLayoutParams();
        paramRe.width = width;
        linOut.setLayoutParams(paramRe);

        paramRe = (RelativeLayout.LayoutParams) viewIn.getLayoutParams();
        paramRe.width = width;
        viewIn.setLayoutParams(paramRe);

        paramLin = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        paramLin.width = width;
        viewTop.setLayoutParams(paramLin);

        paramLin = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
        paramLin.width = width;
        viewBottom.setLayoutParams(paramLin);

    }

    /**
     * On GONE the handles return to 45 px and the borders to matterWidth. The handles and borders
     * take the given visibility, and viewIn takes the inverse.
     */
    public void setOutVisibility(int visibility) {
        this.visibility = visibility;
        if (visibility == View.GONE) {
            paramRe = (RelativeLayout.LayoutParams) viewLeft.getLayoutParams();
            paramRe.width = 45;
            viewLeft.setLayoutParams(paramRe);

            paramRe = (RelativeLayout.LayoutParams) viewRight.getLayoutParams();
            paramRe.width = 45;
            viewRight.setLayoutParams(paramRe);
            paramLin = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
            paramLin.width = (int) matterWidth;
            viewTop.setLayoutParams(paramLin);

            paramLin = (LinearLayout.LayoutParams) viewBottom.getLayoutParams();
            paramLin.width = (int) matterWidth;
            viewBottom.setLayoutParams(paramLin);
        }
        viewLeft.setVisibility(visibility);
        viewRight.setVisibility(visibility);
        viewBottom.setVisibility(visibility);
        viewTop.setVisibility(visibility);
        // viewIn is hidden only while the handles and borders are VISIBLE; it shows in every other
        // state.
        if (visibility == View.VISIBLE)
            viewIn.setVisibility(View.INVISIBLE);
        else
            viewIn.setVisibility(View.VISIBLE);
    }

    /**
     * A tap on the thumbnail row reports the clip handle to the listener, if one is set.
     */
    private OnClickListener click = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.frameClick(clipDataHandle);
        }
    };

    // 设置时间，当前图片的长度
    private void setTime() {
        updateClipDuration();
    }


    public CXETimelineClipDataHandle getClipData() {
        return clipDataHandle;
    }

    public long getLoadImageTime() {
        return loadTime;
    }

    /**
     * The label reads the delegate's current duration, so it follows trims in progress.
     */
    public void updateClipDuration() {
        tvTime.setText(CXEDateUtils.getDuration(timlineViewDelegate.getClipDuration(clipDataHandle), true, false));
    }

    /**
     * A speed change alters the clip duration. The width, flags and tiles are recomputed without
     * re-running getFrameWidth, so ratio and the interval stay as they were.
     */
    public void changeSpeed() {
        setViewSize();
        updateViewState();
        initeView();
    }

    public void updateFxFlag() {
        if (timlineViewDelegate.getIsExistInnerFx(clipDataHandle))
            ivFxFlage.setVisibility(View.VISIBLE);
        else
            ivFxFlage.setVisibility(View.GONE);
    }


    public void updateMuteFlag() {
        if (timlineViewDelegate.getIsMute(clipDataHandle))
            ivmuteFlage.setVisibility(View.VISIBLE);
        else
            ivmuteFlage.setVisibility(View.GONE);
    }

    /**
     * A negative index appends; index 0 is used when the trim-in path prepends a tile.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addViewToLinearLayout(int i, CXEFrameImageModel image) {
        imageTemp = new ImageView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) image.getWidth(), 260);
        imageTemp.setLayoutParams(param);
        imageTemp.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // When the file is missing, the child gets neither a background nor an image, only its
        // size.
        if (clipFileExist) {
            // A tile without a bitmap gets the background color, and the clip file is loaded into
            // it with fxsample as the fallback resource. For still images this shows the image
            // itself.
            if (image.getBmp() == null) {
                imageTemp.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipBackground);
                String road = timlineViewDelegate.getClipUrl(clipDataHandle).replace("file://", "");
                CXImageLoadUtils.loadImage(context, "file://" + road, R.mipmap.fxsample, imageTemp);
            } else {
                imageTemp.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewClipBackground);
                imageTemp.setImageBitmap(image.getBmp());
            }
        }

        if (i >= 0)
            linIn.addView(imageTemp, i);
        else
            linIn.addView(imageTemp);
    }

    /**
     * Only resizes children when the file is missing. For existing files it returns at once and
     * leaves the child's width as it was created.
     */
    private void updateImageView(int position, CXEFrameImageModel image) {
        if (clipFileExist)
            return;
        imageTemp = (ImageView) linIn.getChildAt(position);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageTemp.getLayoutParams();
        param.width = (int) image.getWidth();
        imageTemp.setLayoutParams(param);
    }

}
