/*
 * Turns rotation-vector sensor readings into a compass heading and passes each one to a listener
 * while registered.
 */
package com.lorlemex.gxexapp.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：start()到stop()之间，把手机朝向(方位角，度，0为正北)报给OnOrientationListener
 */
public class MapOrientationListener implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private OnOrientationListener mOnOrientationListener;

    public MapOrientationListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * Set this before start(), since every sensor event calls the listener without a null check.
     */
    public void setmOnOrientationListener(OnOrientationListener onOrientationListener) {
        mOnOrientationListener = onOrientationListener;
    }

    /**
     * 开始监听方向
     */
    public void start() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * 停止监听方向
     */
    public void stop() {
        // Unregisters this listener from every sensor it was registered with.
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // The rotation vector becomes a 3×3 rotation matrix. getOrientation derives azimuth, pitch
        // and roll in radians from it, and only azimuth is used.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Azimuth comes in -π..π. Converting it to degrees and shifting it into 0..360 turns -90°
        // into (-90+360)%360 = 270.
        mOnOrientationListener.onOrientationChanged((float) ((Math.toDegrees(orientation[0]) + 360) % 360));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //精度变化不影响方向
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
