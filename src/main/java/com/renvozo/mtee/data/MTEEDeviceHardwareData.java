/*
 * Holds the device state for the effects engine in plain fields rather than in the per-item maps,
 * so count and items stay unused and reset leaves these values as they are.
 */
package com.renvozo.mtee.data;

/** The device's state for the engine: orientation, data source, camera mode and gyroscope. */
public class MTEEDeviceHardwareData extends MTEEBaseData {

    private int deviceOrientationType;
    private int dataSourceType;
    private int cameraMode;
    /**
     * One array is reused for every update: setGyroscopeQuaternionData writes x, y, z, w into
     * indexes 0 to 3, so anyone holding the array sees the new values.
     */
    public final float[] gyroscopeQuaternion = new float[4];

    public int getDeviceOrientationType() {
        return deviceOrientationType;
    }

    public void setDeviceOrientationType(int type) {
        deviceOrientationType = type;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(int type) {
        dataSourceType = type;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int mode) {
        cameraMode = mode;
    }

    public void setGyroscopeQuaternionData(float x, float y, float z, float w) {
        gyroscopeQuaternion[0] = x;
        gyroscopeQuaternion[1] = y;
        gyroscopeQuaternion[2] = z;
        gyroscopeQuaternion[3] = w;
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
