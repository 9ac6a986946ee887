/*
 * Keeps one shared MediaPlayer. bindMediaPlayer loads a file, play, pause and playTo control it,
 * and release frees it. While no player is bound, play, pause and playTo do nothing and
 * getDuration returns 0.
 */
package com.ixnevex.cxeeditor.impl.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

/**
 * 音频播放工具类
 */

public class CXEAudioInstance {
    static CXEAudioInstance instance;

    private MediaPlayer mediaPlayer;

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static CXEAudioInstance getInstance() {
        if(instance == null)
            instance = new CXEAudioInstance();

        return instance;
    }

    public void release() {
        if(mediaPlayer == null)
            return;

        mediaPlayer.release();
        mediaPlayer = null;
    }

    public CXEAudioInstance bindMediaPlayer(Context context, String path) {
        File file = new File(path);
        // A missing file leaves any previously bound player in place.
        if (!file.exists()) return this;
        try {
            release();
            // MediaPlayer.create returns null when it cannot prepare the file, so the player can
            // end up unbound here.
            mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public long getDuration() {
        if (mediaPlayer == null) return 0;
        return mediaPlayer.getDuration();
    }

    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
    }

    public void play() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
    }

    public CXEAudioInstance playTo(int time) {
        if (mediaPlayer == null) return this;
        // seekTo takes milliseconds, the same unit getDuration reports.
        mediaPlayer.seekTo(time);
        mediaPlayer.start();
        return this;
    }
}
