package com.ixnevex.cxeeditor.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions behind a request code and calls the grant back once they are
 * all granted: code 4 the camera and microphone (the recorder), code 7 storage (the media
 * picker's folders and files).
 */
class CXEPermissionUtils {
    private static final int CODE_CAMERA = 4;
    private static final int CODE_READ_EXTERNAL_STORAGE = 7;

    private static CXEPermissionUtils instance;
    private Context context;

    /**
     * Called back with the request code once every permission of that code is granted.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static CXEPermissionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CXEPermissionUtils();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private CXEPermissionUtils() {
    }

    private static String[] permissions(int requestCode) {
        switch (requestCode) {
            case CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            case CODE_READ_EXTERNAL_STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    /**
     * Grants at once when the code's permissions are already held; otherwise asks the system, whose
     * answer comes to the activity's onRequestPermissionsResult with the same code.
     */
    public void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            grant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Hands the system's answer on: the grant is called only if every asked permission was granted
     * (an interrupted request comes back with no results and grants nothing).
     */
    public void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                         int[] grantResults, PermissionGrant grant) {
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
