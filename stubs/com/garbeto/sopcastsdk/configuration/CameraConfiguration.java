package com.garbeto.sopcastsdk.configuration;

import com.garbeto.sopcastsdk.utils.Constants;

/**
 * Stand-in for the SopCast SDK's camera configuration (the SDK is not served): the orientation
 * taken from Constants and the facing chosen by the caller.
 */
public class CameraConfiguration {

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public enum Facing {
        FRONT, BACK
    }

    public final Orientation orientation;
    public final Facing facing;

    private CameraConfiguration(Builder builder) {
        orientation = builder.orientation;
        facing = builder.facing;
    }

    public static class Builder {
        private Orientation orientation = Orientation.PORTRAIT;
        private Facing facing = Facing.BACK;

        /** Takes the recording orientation the screen stored in Constants. */
        public Builder setOrientation() {
            orientation = Constants.orientation;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
