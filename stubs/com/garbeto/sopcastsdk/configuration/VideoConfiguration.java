package com.garbeto.sopcastsdk.configuration;

import com.garbeto.sopcastsdk.utils.Constants;

/**
 * Stand-in for the SopCast SDK's video configuration (the SDK is not served): size, frame rate
 * and bit rate as the screen left them in Constants.
 */
public class VideoConfiguration {

    public final int width;
    public final int height;
    public final int fps;
    public final int bps;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        fps = builder.fps;
        bps = builder.bps;
    }

    public static class Builder {
        private final int width = Constants.width;
        private final int height = Constants.height;
        private final int fps = Constants.fps;
        private final int bps = Constants.bps;

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
