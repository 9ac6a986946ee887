package com.garbeto.sopcastsdk.stream.sender.rtmp;

import android.os.Handler;
import android.os.Looper;

import com.garbeto.sopcastsdk.utils.SopCastLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the SopCast SDK's RTMP sender (the SDK is not served). It opens a TCP connection
 * to the host and port of the rtmp:// address (1935 when none is given) and reports the outcome
 * on the main thread: onConnected, onPublishFail when the connection cannot be made, and
 * onDisConnected when the server closes it. The RTMP protocol itself is not spoken.
 */
public class RtmpSender {

    private static final String TAG = "RtmpSender";
    private static final int DEFAULT_PORT = 1935;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String address;
    private OnSenderListener listener;
    private volatile Socket socket;
    private int sampleRate;
    private int sampleSize;
    private boolean stereo;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }

    public void setSenderListener(OnSenderListener listener) {
        this.listener = listener;
    }

    /** Connects on a thread of its own; a connection already open is closed first. */
    public void connect() {
        stop();
        final String target = address;
        final Socket s = new Socket();
        socket = s;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnecting();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URI uri = new URI(target);
                    int port = uri.getPort() == -1 ? DEFAULT_PORT : uri.getPort();
                    s.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
                } catch (Exception e) {
                    SopCastLog.d(TAG, "connect " + target + " failed: " + e);
                    closeQuietly(s);
                    if (socket != s) {
                        return; // stopped while connecting
                    }
                    socket = null;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onPublishFail();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && socket == s) listener.onConnected();
                    }
                });
                waitForClose(s);
            }
        }, TAG).start();
    }

    /** Blocks until the server closes the connection; reports it unless stop() closed it. */
    private void waitForClose(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                // the server's replies are not interpreted
            }
        } catch (IOException ignored) {
        }
        if (socket == s) {
            socket = null;
            closeQuietly(s);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDisConnected();
                }
            });
        }
    }

    /** Closes the connection without reporting it. */
    public void stop() {
        Socket s = socket;
        socket = null;
        closeQuietly(s);
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
