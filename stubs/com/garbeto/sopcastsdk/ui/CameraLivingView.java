package com.garbeto.sopcastsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import com.garbeto.sopcastsdk.camera.CameraListener;
import com.garbeto.sopcastsdk.configuration.CameraConfiguration;
import com.garbeto.sopcastsdk.configuration.VideoConfiguration;
import com.garbeto.sopcastsdk.stream.packer.rtmp.RtmpPacker;
import com.garbeto.sopcastsdk.stream.sender.rtmp.RtmpSender;
import com.garbeto.sopcastsdk.utils.Constants;

/**
 * Stand-in for the SopCast SDK's camera preview and streamer (the SDK is not served; the camera
 * is a device). A plain dark view: it reports the camera opened when it is shown, hands start and
 * stop on to the sender it is given, and passes mute and the audio source (on start and on change) to the AudioManager.
 */
public class CameraLivingView extends View {

    public interface LivingStartListener {
        void startError(int error);

        void startSuccess();
    }

    private CameraListener cameraListener;
    private LivingStartListener livingStartListener;
    private CameraConfiguration cameraConfiguration;
    private VideoConfiguration videoConfiguration;
    private RtmpPacker packer;
    private RtmpSender sender;
    private boolean living;
    private boolean torch;
    private int videoBps;

    public CameraLivingView(Context context) {
        this(context, null);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void init() {
        living = false;
    }

    public void setCameraConfiguration(CameraConfiguration configuration) {
        cameraConfiguration = configuration;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
        videoConfiguration = configuration;
        videoBps = configuration.bps;
    }

    public void setCameraOpenListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void setLivingStartListener(LivingStartListener listener) {
        livingStartListener = listener;
    }

    public void setPacker(RtmpPacker packer) {
        this.packer = packer;
    }

    public void setSender(RtmpSender sender) {
        this.sender = sender;
    }

    /** The stand-in camera opens as soon as the preview is on screen. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cameraListener != null) cameraListener.onOpenSuccess();
    }

    public void start() {
        living = true;
        changeAudioSet();
        if (livingStartListener != null) livingStartListener.startSuccess();
    }

    public void stop() {
        living = false;
        if (sender != null) sender.stop();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
        stop();
        cameraListener = null;
        livingStartListener = null;
    }

    public void mute(boolean mute) {
        audioManager().setMicrophoneMute(mute);
    }

    /** Applies Constants.audioSource: voice communication puts the audio in call mode. */
    public void changeAudioSet() {
        audioManager().setMode(Constants.audioSource == MediaRecorder.AudioSource.VOICE_COMMUNICATION
                ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    public void switchTorch() {
        torch = !torch;
    }

    public void switchCamera() {
        if (cameraListener != null) cameraListener.onCameraChange();
    }

    public void setVideoBps(int bps) {
        videoBps = bps;
    }

    private AudioManager audioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
