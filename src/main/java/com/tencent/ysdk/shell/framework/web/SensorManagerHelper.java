/*
 * Detects shakes from accelerometer readings and reports them to a listener, then vibrates the
 * device for 500 ms. The constructor fetches the vibrator and calls start, which registers this
 * object for accelerometer events at game rate. Each event is sampled at most once per 50 ms and
 * compared with the previous reading to estimate a speed. stop unregisters the listener.
 */
package com.tencent.ysdk.shell.framework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class SensorManagerHelper implements SensorEventListener {
    //检测的时间间隔
    private static final int UPTATE_INTERVAL_TIME = 50;

    //速度阈值，当摇晃速度达到这值后产生作用
    private static final int SPEED_SHRESHOLD = 5000;

    // 传感器管理器
    private SensorManager sensorManager;

    // 传感器
    private Sensor sensor;

    // 重力感应监听器
    private OnShakeListener onShakeListener;

    // 上下文
    private Context context;

    private Vibrator vibrator;
    // 手机上一个位置时重力感应坐标
    private float lastX;
    private float lastY;
    private float lastZ;
    // 上次检测时间
    private long lastUpdateTime;

    /**
     * Registration starts here, so events can arrive before setOnShakeListener; onShake is called
     * without a null check, so a listener must be set before any shake is detected.
     */
    public SensorManagerHelper(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // On the first event lastUpdateTime and the stored axes are 0, so the interval is the full
        // epoch time in milliseconds and the speed is near zero; the first reading never counts as
        // a shake.
        long timeInterval = currentUpdateTime - lastUpdateTime;

        if (timeInterval < UPTATE_INTERVAL_TIME)
            return;
        // Dropped samples leave the stored reading unchanged, so every delta spans at least 50 ms.
        lastUpdateTime = currentUpdateTime;

        // 传感器信息改变时执行该方法
        float[] values = event.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正

        // 计算得到X,Y,Z轴在变化过程中的三方向上的差值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // 得到本次改变的数值，成为下次改变的原始数值
        lastX = x;
        lastY = y;
        lastZ = z;
        // 根据得到的三方向上的差值和移动用时计算出移动速度
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / timeInterval * 10000;

        // 达到速度阀值时，摇晃生效，触发回调函数
        if (speed >= SPEED_SHRESHOLD) {
            // Speed is the change vector's length divided by the interval in milliseconds, times
            // 10000; a change of length 25 over 50 ms gives 25 / 50 * 10000 = 5000, exactly the
            // threshold.
            onShakeListener.onShake();
            try {
                // Exceptions from vibrate, such as a SecurityException without the vibrate
                // permission, are swallowed after onShake has already run.
                vibrator.vibrate(500);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 摇晃监听接口
     */
    public interface OnShakeListener {
        void onShake();
    }

    /**
     * 设置重力感应监听器
     */
    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    /**
     * 开始监听
     */
    public void start() {
        // 获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no accelerometer, nothing is registered and no shake is ever
        // reported.
        if (sensorManager != null) {
            // 获得重力传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // 注册
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 结束监听
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

}
