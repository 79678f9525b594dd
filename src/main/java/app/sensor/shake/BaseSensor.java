/*
 * Base for sensor listeners: a subclass names the sensor type, and start and stop register and
 * unregister this listener with the system sensor manager at game rate. The manager is fetched
 * from the application context on the first start.
 */
package app.sensor.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

/**
 * 传感器抽象
 */
public abstract class BaseSensor implements SensorEventListener {

    public Context context;
    public SensorManager sensorManager;
    /**
     * Non-null only while registered, and start uses it to tell whether listening is active.
     */
    public Sensor sensor;

    public BaseSensor(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 获取传感器类型
     * <p>
     * {@link Sensor#getType()}
     */
    public abstract int getSensorType();

    /** 开始；若已在监听则停止 */
    @AnyThread
    @CallSuper
    public void start() {
        // Calling start while already listening acts as a toggle and stops instead.
        if (sensor != null) {
            stop();
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        }
        sensor = sensorManager.getDefaultSensor(getSensorType());
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /** 停止 */
    @AnyThread
    @CallSuper
    public void stop() {
        if (sensor != null && sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        // Cleared even when no manager exists, so the next start registers again.
        sensor = null;
    }
}
