/*
 * Lets the user pick a trim range of a video with two draggable handles over a strip of thumbnails
 * and reports it in seconds. show() loads the file, sets the duration, puts the handles at both
 * screen edges, rebuilds the thumbnail strip one tile at a time on background threads and hides
 * the preview. Handle positions are kept in pixels (left, right) and turned into seconds by
 * getTimePerPix, the duration divided by the screen width less a handle width. Dragging a handle
 * moves the small preview under it and seeks to that time; play seeks to trim in and a 50 ms
 * handler loop pauses at trim out. Sure reports the range to the listener, close reports cancel.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.data.CXEMediaMatterModel;
import com.ixnevex.cxeeditor.impl.utils.CXEDateUtils;
import com.ixnevex.cxeeditor.impl.utils.CXEDisplayUtil;

import java.io.File;

public class CXEVideoTrimView extends RelativeLayout {

    private Context context = null;

    private Button closeButton = null;
    private Button sureButton = null;
    private ImageButton playAndPauseButton = null;
    private ImageButton leftTrimButton = null;
    private ImageButton rightTrimButton = null;

    private RelativeLayout trimBoardView = null;
    private EditText durationText = null;

    private VideoView videoView = null;
    private String path = null;

    /**
     * Shared by show(), which sets its source, and the thumbnail threads, which read frames from
     * it.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public CXEVideoTrimListener listener = null;

    /**
     * Video duration in seconds; while it is 0, getTimePerPix is 0 and every time derived from a
     * handle is 0.
     */
    private double total = 0;

    /**
     * Size of one thumbnail tile: strip height tall, width kept to the video's aspect. Null when
     * no frame decodes, which stops the strip from being built.
     */
    private SizeF videoThumbSize = null;

    private View leftTrimBoard = null;
    private View rightTrimBoard = null;

    /**
     * True while playing; the handler loop keeps polling only while this holds.
     */
    private boolean isPlay = false;
    private Handler playHandler = null;

    /**
     * Bumped whenever the thumbnail strip is cleared; older chains stop adding tiles.
     */
    private int thumbGeneration = 0;

    /**
     * Handle positions in pixels from the screen's left edge; getTrimIn and getTrimOut multiply
     * them by seconds per pixel.
     */
    private float left = 0;
    private float right = 0;

    public CXEVideoTrimView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CXEVideoTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The text is shown in the duration format of CXEDateUtils before the value is stored.
     */
    public void setTotal(double total) {
        this.durationText.setText(CXEDateUtils.getVideoDuration(total, true, true));
        this.total = total;
    }

    private void init() {
        View view = View.inflate(context, R.layout.video_trim, this);
        this.initSubView(view);
        this.bindClickListener();
        setBackgroundColor(Color.TRANSPARENT);
    }


    private void initPlayThread() {
        // Polls every 50 ms while playing and stops playback at trim out. The position is
        // converted to fractional seconds, e.g. 2999 ms reads as 2.999. The loop ends at the first message
        // after isPlay turns false.
        playHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isPlay) {
                    return;
                }
                if (videoView.getCurrentPosition() / 1000.0 >= getTrimOut()) {
                    playManageStatus(false);
                }
                sendEmptyMessageDelayed(1, 50);

            }
        };
    }

    private void initSubView(View view) {
        this.closeButton = (Button) view.findViewById(R.id.close);
        this.sureButton = (Button) view.findViewById(R.id.sure);
        this.playAndPauseButton = (ImageButton) view.findViewById(R.id.playAndPause);
        this.leftTrimButton = (ImageButton) view.findViewById(R.id.leftTrim);
        this.rightTrimButton = (ImageButton) view.findViewById(R.id.rightTrim);
        this.trimBoardView = (RelativeLayout) view.findViewById(R.id.trimBoardView);
        this.durationText = (EditText)view.findViewById(R.id.durationTime);
        // The duration box is display only: no focus, no input.
        this.durationText.clearFocus();
        this.durationText.setEnabled(false);
        this.durationText.setFocusableInTouchMode(false);

        this.videoView = (VideoView) view.findViewById(R.id.videoView);

        this.leftTrimBoard = view.findViewById(R.id.leftTrimBoard);
        this.rightTrimBoard = view.findViewById(R.id.rightTrimBoard);

        // Semi-transparent dim panels cover the parts of the video outside the handles.
        this.leftTrimBoard.setBackgroundColor(Color.parseColor("#99000000"));
        this.rightTrimBoard.setBackgroundColor(Color.parseColor("#99000000"));
        // Reaching the end of the video leaves the play state the same way reaching trim out does.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playManageStatus(false);
            }
        });
        this.initPlayThread();

    }

    private void bindClickListener() {
        // Set on the whole view as well; a tap on the background matches none of the ids and does
        // nothing.
        setOnClickListener(this.click);
        this.closeButton.setOnClickListener(this.click);
        this.sureButton.setOnClickListener(this.click);
        this.playAndPauseButton.setOnClickListener(this.click);
        // Handles are dragged through a touch listener rather than clicked.
        this.leftTrimButton.setOnTouchListener(touch);
        this.rightTrimButton.setOnTouchListener(touch);

    }

    private OnClickListener click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sure) {
                hide();
                listener.selectedTrimVideo(getTrimIn(), getTrimOut());
            } else if (v.getId() == R.id.close) {
                listener.cancel();
                hide();
            } else if (v.getId() == R.id.playAndPause) {
                playManageStatus(!isPlay);
            }
        }
    };

    /**
     * Offset between the finger's raw X and the handle's left margin at touch-down, so the grabbed
     * point stays under the finger: finger at 300 on a handle at margin 280 gives 20, and a later
     * finger at 400 moves the handle to 380.
     */
    private int _xCoordinate = 0;

    private View.OnTouchListener touch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isOK = true;
            int currentX = (int) event.getRawX(); // 触点在屏幕上的横坐标

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams(); // 获得布局属性, 便于设置坐标
                    _xCoordinate = currentX - layoutParams.leftMargin;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    videoView.setVisibility(VISIBLE);
                    isOK = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // Clamped to 0 through the screen width, in pixels.
                    int move = Math.min(Math.max(0, currentX - _xCoordinate), thisWidth());

                    // Returning false when a move would leave 1 second or less of range also skips
                    // moving and seeking the preview.
                    if (v == leftTrimButton) {
                        if (!moveToLeft(move)) {
                            return false;
                        }
                    } else if (v == rightTrimButton) {
                        if (!moveToRight(move)) {
                            return false;
                        }
                    }
                    android.widget.LinearLayout.LayoutParams videoViewBoard = (LinearLayout.LayoutParams) videoView.getLayoutParams();

                    // Centers the preview over the handle's middle, kept on screen: move 100,
                    // handle 40 wide, preview 200 wide gives 100 + 20 - 100 = 20.
                    videoViewBoard.leftMargin = Math.min(Math.max(0, move + v.getLayoutParams().width / 2 - videoViewBoard.width / 2), thisWidth() - videoViewBoard.width);

                    videoView.setLayoutParams(videoViewBoard);

                    // rawX minus getX is the handle's on-screen left edge as drawn at this event;
                    // times seconds per pixel times 1000 gives milliseconds, e.g. 200 px × 0.05
                    // s/px = 10 s, so seekTo(10000).
                    double currentTime = (event.getRawX() - event.getX()) * getTimePerPix() * 1000;
                    videoView.seekTo((int) (currentTime));

                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing a handle pauses and hides the preview.
                    videoView.pause();
                    videoView.setVisibility(GONE);
                    break;
                default:
                    break;
            }
            return isOK;
        }
    };

    /**
     * Only videos are shown; other media are ignored. setTotal comes before the handle moves
     * because both moves read getTimePerPix, and moveToLeft's range check reads right as it stood
     * before this call.
     */
    public void show(CXEMediaMatterModel object) {
        if (!object.isVideo()) {
            return;
        }
        isPlay = false;
        videoView.pause();
        setVisibility(View.VISIBLE);
        this.path = object.getUrl();

        this.videoView.setVideoPath(this.path);
        setTotal(object.getDuration());
        moveToLeft(0);
        // The right handle goes to screen width minus its own width, e.g. 1080 - 40 = 1040 px, the
        // pixel that maps to the full duration.
        moveToRight(thisWidth() - rightTrimButton.getLayoutParams().width);
        // Clearing the strip and bumping the generation before the new chain starts makes tiles
        // still pending from an earlier video drop themselves.
        trimBoardView.removeAllViews();
        thumbGeneration++;
        retriever.setDataSource(context, Uri.fromFile(new File(this.path)));
        bindVideoThumbSize();
        processReviewsImages(0);
        initPlayStates();



        // Puts the preview back at the left with no margin and hides it until a drag or play shows
        // it.
        resetSurfaceStatus();
    }

    private void resetSurfaceStatus(){
        android.widget.LinearLayout.LayoutParams videoViewBoard = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        videoViewBoard.leftMargin = 0;
        videoView.setLayoutParams(videoViewBoard);
        videoView.setVisibility(GONE);
    }

    /**
     * Centers the preview on the screen for playback.
     */
    private void mvCenter() {
        int width = thisWidth() / 2 - videoView.getLayoutParams().width / 2;
        android.widget.LinearLayout.LayoutParams videoViewBoard = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        videoViewBoard.leftMargin = width;
        videoView.setLayoutParams(videoViewBoard);
    }

    private void initPlayStates(){
        controlPlayIcon(false);
    }

    private void controlPlayIcon(boolean b) {
        playAndPauseButton.setImageResource(b ? R.mipmap.icon_controls_stop_on : R.mipmap.icon_controls_play_on);
    }

    private void bindVideoThumbSize() {
        // getFrameAtTime takes microseconds. If no frame decodes at 0, any representative frame
        // is tried; with none, no strip is built.
        Bitmap b = retriever.getFrameAtTime(0);

        if (b == null) { b = retriever.getFrameAtTime(); }
        if (b == null) { videoThumbSize = null; return; }

        int w = b.getWidth();
        int h = b.getHeight();
        // Preview height is 150 dp for landscape frames and 200 dp for portrait or square ones.
        int correctHeight = CXEDisplayUtil.dip2px(context, w > h ? 150 : 200);

        // Tile width follows the frame's aspect at strip height, e.g. a 1920×1080 frame on a 60 px
        // strip gives tiles about 106.7 × 60.
        videoThumbSize = new SizeF((float)w / h * trimBoardView.getLayoutParams().height, trimBoardView.getLayoutParams().height);

        android.widget.LinearLayout.LayoutParams videoViewBoard = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        // The preview uses the same aspect at the chosen height, e.g. 1920/1080 × 450 px = 800 px
        // wide.
        videoViewBoard.width = (int)((double)w / h * correctHeight);
        videoViewBoard.height = correctHeight;
        videoView.setLayoutParams(videoViewBoard);
    }

    /**
     * Uses the full display width in pixels, not this view's measured width.
     */
    private int thisWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adds one tile per call and chains: a background thread decodes the frame at offset's time
     * (pixels × seconds per pixel × 1,000,000 µs), the UI thread adds it at that offset, then
     * calls again one tile further on. With 107 px tiles the offsets are 0, 107, 214 and so on
     * until the offset passes the screen width.
     */
    private void processReviewsImages(final int offset) {
        if (offset > thisWidth() || videoThumbSize == null) {
            return;
        }
        final int generation = thumbGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = retriever.getFrameAtTime((long)(offset * getTimePerPix() * 1000 * 1000));
                trimBoardView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != thumbGeneration) {
                            return;
                        }
                        ImageView board = new ImageView(context);
                        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams((int)videoThumbSize.getWidth(), trimBoardView.getLayoutParams().height);
                        // The tile's left margin puts it at the offset; tiles sit side by side
                        // without overlap.
                        blp.setMargins(offset, 0, offset + (int)videoThumbSize.getWidth(), 0);
                        board.setLayoutParams(blp);
                        board.setImageBitmap(bitmap);
                        board.setBackgroundColor(Color.parseColor("#99000000"));
                        trimBoardView.addView(board);
                        processReviewsImages(offset + (int)videoThumbSize.getWidth());
                    }
                });
            }
        }).start();
    }

    /**
     * Seconds per pixel across the handle track: 60 s over 1080 - 40 = 1040 px is about 0.0577 s
     * per pixel.
     */
    private double getTimePerPix() {
        return total / (thisWidth() - rightTrimButton.getLayoutParams().width);
    }

    /**
     * e.g. left 520 px at 0.0577 s per pixel gives about 30 s.
     */
    public double getTrimIn() {
        return left * getTimePerPix();
    }

    public double getTrimOut() {
        return right * getTimePerPix();
    }

    public boolean moveToLeft(float move) {
        // Keeps more than 1 second between the handles: with right at 1040 and 0.0577 s per pixel,
        // move must stay below about 1022.7 px.
        if ((right - move) * getTimePerPix() <= 1) { // if move to far
            return false;
        }
        left = Math.max(move, 0);
        // The left dim panel spans from the screen edge to the handle, with its height unchanged.
        RelativeLayout.LayoutParams lt = new RelativeLayout.LayoutParams((int)move, leftTrimBoard.getLayoutParams().height);

        lt.leftMargin = 0;
        lt.topMargin = leftTrimButton.getTop();
        leftTrimBoard.setLayoutParams(lt);

        RelativeLayout.LayoutParams ltb = (RelativeLayout.LayoutParams) leftTrimButton.getLayoutParams();
        ltb.leftMargin = (int) move;
        leftTrimButton.setLayoutParams(ltb);

        this.durationText.setText(CXEDateUtils.getVideoDuration((right - left) * getTimePerPix(), true, true));
        return true;
    }

    public boolean moveToRight(float move) {
        // The same 1 second minimum, measured from the left handle.
        if ((move - left) * getTimePerPix() <= 1) { // if move to far
            return false;
        }
        // Capped at screen width minus the left handle's width, the rightmost margin the handle
        // can take.
        right = Math.min(move, thisWidth() - leftTrimButton.getLayoutParams().width);
        RelativeLayout.LayoutParams rt = (RelativeLayout.LayoutParams) rightTrimButton.getLayoutParams();
        rt.leftMargin = (int)right;
        rightTrimButton.setLayoutParams(rt);

        // The right dim panel starts just past the right handle and runs to the screen edge.
        RelativeLayout.LayoutParams rt2 = new RelativeLayout.LayoutParams(thisWidth() - (rt.leftMargin + leftTrimButton.getLayoutParams().width), leftTrimBoard.getLayoutParams().height);
        rt2.leftMargin = rt.leftMargin + leftTrimButton.getLayoutParams().width;
        rt2.topMargin = rightTrimButton.getTop();
        rightTrimBoard.setLayoutParams(rt2);

        this.durationText.setText(CXEDateUtils.getVideoDuration((right - left) * getTimePerPix(), true, true));
        return true;
    }

    /**
     * true centers and shows the preview, seeks to trim in and starts the poll loop; false pauses
     * and hides it. Trim in 12.3456 s seeks to 12345 ms.
     */
    private void playManageStatus(boolean b) {
        isPlay = b;
        if (b) {
            mvCenter();
            controlPlayIcon(true);
            this.videoView.setVisibility(VISIBLE);
            this.videoView.seekTo((int) (this.getTrimIn() * 1000)); // seek 支持到 ms
            this.videoView.start();
            playHandler.sendEmptyMessage(1);
        } else {
            videoView.pause();
            controlPlayIcon(false);
            this.videoView.setVisibility(GONE);
        }
    }

    /**
     * Clearing isPlay ends the poll loop at its next message; thumbnail threads already started
     * keep running.
     */
    public void hide() {
        isPlay = false;
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
        }
        setVisibility(View.GONE);
    }
}
