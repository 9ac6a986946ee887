package com.ixnevex.cxeeditor.impl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer while the recorder is open and tells the focus listener when the
 * phone has moved and then held still, so the camera focuses again on the new scene.
 */
class SensorControler implements SensorEventListener {
    /**
     * Change of acceleration between two samples, in m/s², that counts as moving the phone.
     */
    private static final float MOVE_THRESHOLD = 1.5f;
    /**
     * How long the phone must hold still after moving before focus is asked for, in ms.
     */
    private static final long REST_DELAY_MS = 500;

    private static SensorManager sensorManager;
    private static SensorControler instance;

    private CameraFocusListener cameraFocusListener;
    private boolean hasLast;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean moved;
    private long lastMoveTime;

    /**
     * Told when the phone has come to rest after moving.
     */
    public interface CameraFocusListener {
        void onFocus();
    }

    public static void setSensorManager(SensorManager manager) {
        sensorManager = manager;
    }

    public static SensorControler getInstance() {
        if (instance == null) {
            instance = new SensorControler();
        }
        return instance;
    }

    private SensorControler() {
    }

    public void setCameraFocusListener(CameraFocusListener listener) {
        cameraFocusListener = listener;
    }

    /**
     * Starts listening to the accelerometer, from a still phone.
     */
    public void onStart() {
        hasLast = false;
        moved = false;
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onStop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = SystemClock.elapsedRealtime();
        if (!hasLast) {
            hasLast = true;
            lastX = x;
            lastY = y;
            lastZ = z;
            return;
        }
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
            moved = true;
            lastMoveTime = now;
        } else if (moved && now - lastMoveTime >= REST_DELAY_MS) {
            moved = false;
            if (cameraFocusListener != null) {
                cameraFocusListener.onFocus();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
