/*
 * Wraps MediaRecorder for microphone recording. startRecord prepares and starts it and schedules a
 * reader on the main thread that reads the peak amplitude every 100 ms. stop cancels the reader
 * and frees the recorder. The reader shares recorder and isRecording and stops rescheduling itself
 * once either shows that recording is over.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone to a file (AAC in MPEG-4) and reports the input level to its listener
 * while it records.
 */
public class CXERecordAudio {

    private static final String TAG = "CXERecordAudio";
    /**
     * Interval of the level readings, ms.
     */
    private static final int DecibelInterval = 100;

    public CXERecordAudioListener listener = null;
    public boolean isRecording = false;

    private MediaRecorder recorder = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable decibelReader = new Runnable() {
        @Override
        public void run() {
            if (recorder == null || !isRecording) {
                return;
            }
            // getMaxAmplitude gives the peak since the previous call, so each reading covers the
            // last interval.
            int amplitude = recorder.getMaxAmplitude();
            // Amplitudes of 0 and 1 are skipped, since log10 would give minus infinity or 0; an
            // amplitude of 1000 reports 60 dB.
            if (listener != null && amplitude > 1) {
                listener.audioDecibel(20 * Math.log10(amplitude));
            }
            handler.postDelayed(this, DecibelInterval);
        }
    };

    public boolean getIsRecording() {
        return isRecording;
    }

    /**
     * Asks for the microphone when it is not granted yet.
     */
    public void checkPermissions(Activity activity) {
        if (activity == null) {
            return;
        }
        // The request is asynchronous: the answer goes to the activity's permission callback with
        // request code 0, and startRecord does not wait for it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
    }

    public void startRecord(String path, Context context) {
        // A second start while recording is ignored, and the first file keeps recording.
        if (isRecording) {
            return;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord failed: " + e);
            recorder.release();
            recorder = null;
            return;
        }
        isRecording = true;
        handler.postDelayed(decibelReader, DecibelInterval);
    }

    public void stop() {
        if (recorder == null) {
            isRecording = false;
            return;
        }
        handler.removeCallbacks(decibelReader);
        try {
            // MediaRecorder.stop throws when no valid data was captured, for example right after
            // start; the recorder is released either way.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop failed: " + e);
        }
        recorder.release();
        recorder = null;
        isRecording = false;
    }
}
