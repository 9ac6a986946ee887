/*
 * Runs a countdown-then-record panel for audio. show() stores the output path and activity,
 * deletes any file already at that path and shows the pre-record controls. A start tap creates the
 * recorder on first use, checks permissions with the stored activity and starts a countdown whose
 * remaining seconds appear on the start button; when it finishes, recording starts into audioPath
 * and the listener hears startRecord. stopRecord switches to post-record controls whose taps
 * discard the file, redo the countdown, play it back through the listener or hand the path over.
 * show() must run before the first start tap, since the permission check and the recording use
 * what it stores.
 */
package com.ixnevex.cxeeditor.impl.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixnevex.cxeditor.cxeditor.R;
import com.ixnevex.cxeeditor.impl.CXECommonDefine;
import com.ixnevex.cxeeditor.impl.utils.CXERecordAudio;
import com.ixnevex.cxeeditor.impl.utils.CXERecordAudioListener;

import java.io.File;

/**
 * Implements the recorder's listener so its decibel callbacks arrive here; the recorder is pointed
 * at this view only when initAudioRecordIfNeed creates it.
 */
public class CXERecordAudioView extends RelativeLayout implements CXERecordAudioListener {
    /**
     * Stays null until the first start tap, which is why getIsRecording and the cancel and stop
     * paths test it for null.
     */
    private CXERecordAudio recordAudio = null;
    private Context context = null;

    private Button cancelRecordAudioButton = null;
    private Button startRecordAudioButton = null;
    private Button stopRecordAudio = null;
    private Button cancelActionAudioButton = null;
    private Button resetActionAudioButton = null;
    private Button reviewActionAudioButton = null;
    private Button acceptActionAudioButton = null;
    private Button stopAudioButton = null;
    private RelativeLayout rootLayout;

    private String audioPath = null;

    /**
     * Review, accept and stop taps check this for null; the timer finish, reset tap,
     * cancel-while-recording and stopRecord call it directly, so it is set before recording
     * begins.
     */
    public CXERecordAudioViewListener listener = null;


    /**
     * Countdown length in seconds: the timer runs 4 × 1000 = 4000 ms, and shutdownTime is reset to
     * this value before each countdown.
     */
    private static int ShutdownTimes = 4;
    /**
     * Counts down once per timer tick and is shown as the start button's text.
     */
    private int shutdownTime = ShutdownTimes;
    private android.os.CountDownTimer shutdownTimer = null;

    private android.app.Activity activity = null;

    public CXERecordAudioView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CXERecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Keeps the count and its text together, e.g. 3 is stored and the button reads "3".
     */
    private void setShutdownTime(int time) {
        shutdownTime = time;
        startRecordAudioButton.setText(shutdownTime + "");
    }

    public boolean getIsRecording() {
        return this.recordAudio == null ? false : this.recordAudio.getIsRecording();
    }

    /**
     * Same button swap as the stopAudio tap, but without calling the listener's stop.
     */
    public void hideStop() {
        this.stopAudioButton.setVisibility(GONE);
        this.reviewActionAudioButton.setVisibility(VISIBLE);
    }

    /**
     * Inflation must come first so initSubView finds the child buttons; listeners and the timer
     * are then wired to those buttons.
     */
    private void init() {
        View view = View.inflate(context, R.layout.record_audio, this);
        initSubView(view);
        bindClickListener();
        initShutdownTimer();
        rootLayout.setBackgroundColor(CXECommonDefine.getInstance().getColor().TimelineViewTrackBackground);
    }


    /**
     * Decibel readings are only logged; nothing in the panel reacts to them.
     */
    @Override
    public void audioDecibel(double db) {
        Log.i("----", String.valueOf(db));
    }

    /**
     * One timer instance is reused: each countdown cancels it, resets shutdownTime and calls start
     * again.
     */
    private void initShutdownTimer() {
        shutdownTimer = new CountDownTimer(ShutdownTimes * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pre-decrement, so the first tick turns 4 into 3 and shows "3".
                setShutdownTime(--shutdownTime);
            }

            @Override
            public void onFinish() {
                // Recording starts only when the countdown completes, using the path and context
                // saved earlier.
                recordAudio.startRecord(audioPath, context);
                // INVISIBLE keeps the button's space in the layout, and the start handler ignores
                // taps while it is not VISIBLE.
                startRecordAudioButton.setVisibility(INVISIBLE);
                stopRecordAudio.setVisibility(VISIBLE);
                listener.startRecord();
            }
        };
    }


    /**
     * Creates at most one recorder per view; the permission check still runs on every start tap,
     * with the activity from show().
     */
    private void initAudioRecordIfNeed() {
        if (this.recordAudio == null) {
            this.recordAudio = new CXERecordAudio();
            this.recordAudio.listener = this;
        }
        this.recordAudio.checkPermissions(activity);
    }


    private void initSubView(View view) {
        this.cancelRecordAudioButton = (Button) view.findViewById(R.id.cancelRecordAudio);
        this.startRecordAudioButton = (Button) view.findViewById(R.id.startRecordAudio);
        this.stopRecordAudio = (Button) view.findViewById(R.id.stopRecordAudio);
        this.cancelActionAudioButton = (Button) view.findViewById(R.id.cancelOnline);
        this.resetActionAudioButton = (Button) view.findViewById(R.id.resetRecord);
        this.reviewActionAudioButton = (Button) view.findViewById(R.id.reviewAudio);
        this.acceptActionAudioButton = (Button) view.findViewById(R.id.acceptAudio);
        this.stopAudioButton = (Button) view.findViewById(R.id.stopAudio);
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.re);
    }

    /**
     * All eight buttons share one listener that dispatches by view id.
     */
    private void bindClickListener() {
        this.cancelRecordAudioButton.setOnClickListener(this.click);
        this.startRecordAudioButton.setOnClickListener(this.click);
        this.stopRecordAudio.setOnClickListener(this.click);
        this.cancelActionAudioButton.setOnClickListener(this.click);
        this.resetActionAudioButton.setOnClickListener(this.click);
        this.reviewActionAudioButton.setOnClickListener(this.click);
        this.acceptActionAudioButton.setOnClickListener(this.click);
        this.stopAudioButton.setOnClickListener(this.click);
    }


    private android.view.View.OnClickListener click = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cancelRecordAudio) {
                // The count is reset first, then the text is blanked so the idle button shows no
                // number.
                setShutdownTime(ShutdownTimes);
                startRecordAudioButton.setText("");
                startRecordAudioButton.setVisibility(VISIBLE);
                stopRecordAudio.setVisibility(GONE);
                shutdownTimer.cancel();
                // Stops the recorder and reports finishRecord only when cancelled mid-recording;
                // during a countdown the cancelled timer alone is enough.
                if (recordAudio != null && recordAudio.isRecording) {
                    recordAudio.stop();
                    listener.finishRecord();
                }
                hide();

            } else if (v.getId() == R.id.startRecordAudio) {
                // Taps are ignored while the button is hidden or invisible, e.g. during recording.
                if (v.getVisibility() != View.VISIBLE) {
                    return;
                }
                initAudioRecordIfNeed();
                // Cancelling before restarting makes a second tap during the countdown restart it
                // from 4 instead of continuing.
                if (!recordAudio.isRecording) {
                    shutdownTimer.cancel();
                    setShutdownTime(ShutdownTimes);
                    delayStart();
                }

            } else if (v.getId() == R.id.stopRecordAudio) {
                stopRecord();
            } else if (v.getId() == R.id.cancelOnline) {
                // Discards the recording and closes the panel without telling the listener.
                File file = new File(audioPath);
                if (file.exists()) {
                    file.delete();
                }
                hide();
            } else if (v.getId() == R.id.resetRecord) {
                // Deletes the file and restarts the countdown before the listener hears reset.
                reset();
                listener.reset();
            } else if (v.getId() == R.id.reviewAudio) {
                if (listener != null) {
                    listener.review(audioPath);
                    stopAudioButton.setVisibility(VISIBLE);
                    reviewActionAudioButton.setVisibility(GONE);
                }

            } else if (v.getId() == R.id.acceptAudio) {
                if (listener != null) {
                    // The file is left in place; only its path is handed to the listener, after
                    // the panel is hidden.
                    hide();
                    listener.accept(audioPath);
                }

            } else if (v.getId() == R.id.stopAudio) {
                if (listener != null) {
                    listener.stop();
                    stopAudioButton.setVisibility(GONE);
                    reviewActionAudioButton.setVisibility(VISIBLE);
                }

            }
        }
    };


    /**
     * Only blanks the text and hides; a running countdown or recording keeps going.
     */
    public void hide() {
        this.startRecordAudioButton.setText("");
        setVisibility(View.GONE);
    }

    /**
     * Does nothing unless recording; the listener hears finishRecord before the recorder is
     * stopped, then the post-record controls appear.
     */
    public void stopRecord() {
        if (this.recordAudio != null && recordAudio.isRecording) {
            shutdownTimer.cancel();
            listener.finishRecord();
            setShutdownTime(ShutdownTimes);
            this.startRecordAudioButton.setText("");
            this.recordAudio.stop();
            layoutViews(true);
        }
    }

    /**
     * Deleting any existing file makes each session start from an empty path before the pre-record
     * controls are shown.
     */
    public void show(Activity activity, String audioPath) {
        this.audioPath = audioPath;
        this.activity = activity;
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
        }
        setVisibility(View.VISIBLE);
        layoutViews(false);
    }


    private void reset() {
        File file = new File(audioPath);
        if (file.exists()) {
            file.delete();
        }
        layoutViews(false);
        setShutdownTime(ShutdownTimes);
        delayStart();
    }

    private void delayStart() {
        this.shutdownTimer.start();
    }

    /**
     * true shows the cancel, reset, review and accept buttons and hides the pre-record ones; false
     * shows cancel and start. The stop-recording button is hidden either way and only the timer
     * finish shows it; the stop-playback button is left as it is.
     */
    private void layoutViews(boolean hasRecordAudioFinished) {
        this.cancelRecordAudioButton.setVisibility(hasRecordAudioFinished ? View.GONE : View.VISIBLE);
        this.startRecordAudioButton.setVisibility(hasRecordAudioFinished ? View.INVISIBLE : View.VISIBLE);
        this.stopRecordAudio.setVisibility(View.GONE);
        this.cancelActionAudioButton.setVisibility(hasRecordAudioFinished ? View.VISIBLE : View.GONE);
        this.resetActionAudioButton.setVisibility(hasRecordAudioFinished ? View.VISIBLE : View.GONE);
        this.reviewActionAudioButton.setVisibility(hasRecordAudioFinished ? View.VISIBLE : View.GONE);
        this.acceptActionAudioButton.setVisibility(hasRecordAudioFinished ? View.VISIBLE : View.GONE);
    }
}
