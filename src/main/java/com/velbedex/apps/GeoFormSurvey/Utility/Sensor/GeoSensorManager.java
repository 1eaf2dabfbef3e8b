/*
 * Turns accelerometer and magnetometer readings into a compass heading in whole degrees and passes
 * it to the SensorEventListener given at construction. Each reading is smoothed into mGravity or
 * mGeomagnetic. A rotation matrix is then rebuilt from both vectors and its azimuth is sent on.
 * start registers for events and stop unregisters; a failed registration calls onSensorError and
 * clears the compass flag.
 */
package com.velbedex.apps.GeoFormSurvey.Utility.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class GeoSensorManager implements android.hardware.SensorEventListener {

    SensorManager sensorManager;
    Sensor sensorAccelerometer, sensorMagneticField;
    float[] mGravity, mGeomagnetic;
    SensorEventListener sensorEventListener;
    Context context;
    boolean isHasCompass;

    float[] matrixR, matrixI,matrixV;
    /**
     * Smoothing weight: each new value is 0.97 times the old one plus 0.03 times the reading, so a
     * jump from 0 to 10 first shows as only 0.3.
     */
    final float alpha = 0.97f;

    public GeoSensorManager(Context context, SensorEventListener sensorListener) {

        this.context = context;
        isHasCompass = true;

        sensorEventListener = sensorListener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        mGravity = new float[3];
        mGeomagnetic = new float[3];
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // Both vectors start at zero, so early events may give no usable rotation matrix and no
        // heading until readings build up.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
            mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
            mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic[0]=  alpha* mGeomagnetic[0] + (1-alpha)* event.values[0];
            mGeomagnetic[1]=  alpha* mGeomagnetic[1] + (1-alpha)* event.values[1];
            mGeomagnetic[2] =  alpha* mGeomagnetic[2] + (1-alpha)* event.values[2];
        }

        // Recomputed on every event of either type, using the latest smoothed value of the other
        // vector.
        matrixR = new float[9];
        matrixI = new float[9];
        boolean success = SensorManager.getRotationMatrix(matrixR, matrixI, mGravity,mGeomagnetic);

        if (success) {
            matrixV = new float[3];
            SensorManager.getOrientation(matrixR, matrixV);
            // Normalize azimuth to 0 - 360
            int orientation = (int) ((Math.toDegrees(matrixV[0]) + 360) % 360);
            sensorEventListener.onSensorChange(orientation);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    public boolean isHasCompass(){
        return isHasCompass;
    }


    /**
     * Both sensors are sampled at game rate. If either registration returns false, the listener is
     * told and isHasCompass becomes false, and nothing here sets it back to true.
     */
    public void start() {
        if (sensorManager == null) {
            sensorEventListener.onSensorError();
            isHasCompass=false;
            return;
        }
        boolean accelerometerRegistered = sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        boolean magneticFieldRegistered = sensorManager.registerListener(this, sensorMagneticField, SensorManager.SENSOR_DELAY_GAME);

        if (!accelerometerRegistered || !magneticFieldRegistered) {
            sensorEventListener.onSensorError();
            isHasCompass=false;
        }

    }

    public void stop() {
        if (sensorManager == null) {
            sensorEventListener.onSensorError();
            isHasCompass=false;
            return;
        }
        sensorManager.unregisterListener(this, sensorAccelerometer);
        sensorManager.unregisterListener(this, sensorMagneticField);
    }

    public interface SensorEventListener {
        void onSensorChange(int degree);
        void onSensorError();
    }
}
