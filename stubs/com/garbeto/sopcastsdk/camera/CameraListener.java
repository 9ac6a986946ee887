package com.garbeto.sopcastsdk.camera;

/**
 * Stand-in for the SopCast SDK's camera listener (the SDK is not served).
 */
public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();
}
