/*
 * Paces audio and video playback. A writer thread started by start() writes the PCM buffers queued
 * by queueAudio to audioTrack in order. Each buffer is posted back through the callback's Handler
 * once written, so its owner can reuse it by id. waitForPts blocks a video thread until a media
 * clock reaches the frame's time. The clock is an anchor pair that changes under clockLock
 * whenever the rate changes. A rate of 0 or less pauses both the writer and the track; release
 * ends the writer and stops the track.
 */
package com.ixnevex.cxengine.implement;

import android.media.AudioTrack;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays queued PCM buffers on audioTrack from its own thread and hands each written buffer back
 * through the callback; the clock for waitForPts (the monotonic system clock) starts at start() and
 * runs at the playback rate.
 */
public class CXMediaSync {

    public interface Callback {
        void onAudioBufferConsumed(CXMediaSync sync, ByteBuffer audioBuffer, int bufferId);
    }

    /**
     * Pairs a buffer with the caller's id, so the callback can say which buffer was consumed.
     */
    private static class QueuedBuffer {
        final ByteBuffer buffer;
        final int bufferId;

        QueuedBuffer(ByteBuffer buffer, int bufferId) {
            this.buffer = buffer;
            this.bufferId = bufferId;
        }
    }

    /**
     * Set by the owner before start(); when null, the writer still takes buffers and posts
     * callbacks, with no sound.
     */
    public AudioTrack audioTrack;

    /**
     * Unbounded, so queueAudio never blocks, and buffers leave in the order they were offered.
     */
    private final LinkedBlockingQueue<QueuedBuffer> queue = new LinkedBlockingQueue<>();
    private final Object clockLock = new Object();
    private volatile Callback callback;
    private volatile Handler callbackHandler;
    /**
     * volatile, so the writer thread and waitForPts see rate changes without taking clockLock.
     */
    private volatile float mPlaybackRate = 1.0f;
    private volatile boolean released = false;
    private Thread writer;
    // the media time (ns) at anchorRealNs, the clock when the rate last changed
    private long anchorMediaNs = 0;
    /**
     * -1 means start() has not run, and mediaTimeNs then reports 0.
     */
    private long anchorRealNs = -1;

    public void setCallback(Callback callback, Handler handler) {
        this.callback = callback;
        this.callbackHandler = handler;
    }

    /** pts is not used: buffers play in the order they were queued. */
    public void queueAudio(ByteBuffer audioData, int bufferId, long presentationTimeUs) {
        if (!released) {
            // After release, buffers are dropped and get no callback.
            queue.offer(new QueuedBuffer(audioData, bufferId));
        }
    }

    public void start() {
        synchronized (clockLock) {
            anchorMediaNs = 0;
            // The anchor is set before the track plays, so media time is 0 at the moment of start.
            anchorRealNs = System.nanoTime();
        }
        if (audioTrack != null) {
            audioTrack.play();
        }
        // The writer runs until released is set; release waits for it with join.
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "CXMediaSync");
        writer.start();
    }

    private void writeLoop() {
        while (!released) {
            QueuedBuffer queued;
            try {
                // While paused nothing is taken from the queue, so queued buffers wait and keep
                // their order.
                if (mPlaybackRate <= 0.0f) {
                    Thread.sleep(10);
                    continue;
                }
                // The 10 ms poll limits how long the loop takes to notice released.
                queued = queue.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (queued == null) {
                continue;
            }
            if (audioTrack != null) {
                // WRITE_BLOCKING holds the writer until the whole buffer is in the track, which
                // paces the loop at the audio output rate.
                audioTrack.write(queued.buffer, queued.buffer.remaining(), AudioTrack.WRITE_BLOCKING);
            }
            // Callback and handler are read once into locals, so a setCallback running at the same
            // time can't pair one owner's callback with another's handler.
            final Callback cb = callback;
            final Handler handler = callbackHandler;
            if (cb != null && handler != null) {
                final QueuedBuffer consumed = queued;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, so callbacks still queued at release
                        // are dropped.
                        if (callback != null && !released) {
                            cb.onAudioBufferConsumed(CXMediaSync.this, consumed.buffer, consumed.bufferId);
                        }
                    }
                });
            }
        }
    }

    private long mediaTimeNs() {
        synchronized (clockLock) {
            if (anchorRealNs < 0) {
                return 0;
            }
            // Example: anchor media time 2,000,000,000 ns, rate 0.5 and 1,000,000,000 ns of real
            // time since the anchor give 2,500,000,000 ns.
            return anchorMediaNs + (long) ((System.nanoTime() - anchorRealNs) * mPlaybackRate);
        }
    }

    /** Blocks until the clock reaches pts (ns from start); returns at once when paused or released. */
    public void waitForPts(long ptsNs) {
        while (!released && mPlaybackRate > 0.0f) {
            long ahead = ptsNs - mediaTimeNs();
            if (ahead <= 0) {
                return;
            }
            try {
                // Sleeps in steps of 1 to 20 ms, so a rate change or release is seen within about
                // 20 ms; 50 ms ahead sleeps 20 ms, and 0.3 ms ahead sleeps 1 ms.
                Thread.sleep(Math.max(1, Math.min(ahead / 1000000, 20)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public float getmPlaybackRate() {
        return mPlaybackRate;
    }

    public void setPlaybackRate(float rate) {
        synchronized (clockLock) {
            // mediaTimeNs takes clockLock again, which Java monitors allow; it still uses the old
            // rate, so the time up to now counts at that rate.
            anchorMediaNs = mediaTimeNs();
            // Before start() the clock stays unanchored at -1.
            anchorRealNs = anchorRealNs < 0 ? -1 : System.nanoTime();
            mPlaybackRate = rate;
        }
        // The track is paused or resumed only from the opposite state, so repeated calls with the
        // same sign do nothing to it.
        if (audioTrack != null && rate <= 0.0f && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.pause();
        } else if (audioTrack != null && rate > 0.0f && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            audioTrack.play();
        }
    }

    /** Drops the buffers not yet played. */
    public void flush() {
        // Buffers dropped here get no callback.
        queue.clear();
        if (audioTrack != null) {
            audioTrack.flush();
        }
    }

    /** Ends the writer thread and stops the track; the track itself stays its owner's. */
    public void release() {
        // Set first, so the writer loop and any callbacks already posted stop.
        released = true;
        queue.clear();
        if (writer != null) {
            try {
                // join returns once the writer finishes any write in progress and sees released.
                writer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            writer = null;
        }
        if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            audioTrack.stop();
        }
    }
}
