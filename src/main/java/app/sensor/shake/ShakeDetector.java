/*
 * Detects shaking from accelerometer readings by tracking how much the magnitude of the
 * acceleration vector changes between events. A change above the threshold marks shaking and
 * reports the change to the listener; once more than two seconds pass without such a change, the
 * next reading tells the listener the device is still.
 */
package app.sensor.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 摇晃检测器
 */
public class ShakeDetector extends BaseSensor {
    /** 摇动监听器 */
    public Listener listener;
    /** 是否正在晃动 */
    public boolean shaking;
    /** 最后一次晃动的时间 */
    public long lastShakeTime;
    /** 重力加速度 gravity */
    public float gravity;
    /** 阈值 */
    public float threshold;

    /**
     * Gravity starts at the standard Earth value, so the first reading is compared against about
     * 9.81; the default threshold is 0.299 m/s².
     */
    public ShakeDetector(@NonNull Context context, @Nullable Listener l) {
        super(context);
        shaking = false;
        lastShakeTime = System.currentTimeMillis();
        gravity = SensorManager.GRAVITY_EARTH;
        threshold = 0.299f;
        listener = l;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    /**
     * 设置灵敏度
     * <p>
     * 值越低越灵敏
     *
     * @param threshold
     */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    @MainThread
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float lastGravity = gravity;
        /*
        加速度矢量和， 即为当前的重力加速度
         */
        gravity = (float) Math.sqrt(x * x + y * y + z * z);
        // Example: readings (0, 0, 9.81) followed by (0, 3, 9.81) take the magnitude from 9.81 to
        // about 10.26, a change of 0.45, which is above 0.299, so onShake(0.45) fires.
        float diffGravity = gravity - lastGravity;
        float acceleration = Math.abs(diffGravity);
        if (acceleration > threshold) {
            lastShakeTime = System.currentTimeMillis();
            shaking = true;
            if (listener != null) {
                listener.onShake(acceleration);
            }
            return;
        }
        // onStill fires once per shaking spell, on the first below-threshold reading that comes
        // more than 2000 ms after the last shake.
        if (System.currentTimeMillis() - lastShakeTime > 2000L && shaking) {
            shaking = false;
            if (listener != null) {
                listener.onStill();
            }
        }
    }

    /**
     * 摇动监听器
     */
    @AnyThread
    public interface Listener {

        /**
         * 检测到摇动
         */
        void onShake(float force);

        /**
         * 停止摇动
         */
        void onStill();

    }
}
