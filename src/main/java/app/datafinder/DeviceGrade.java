/*
 * Lazily fetches the device's CPU and GPU grades from the lab device-info library and caches them
 * as strings in static fields. detect does nothing before DataFinderContext is initialized with an
 * application set, and it stops for good once both grades are non-empty. retryCount caps attempts:
 * a generic failure costs one attempt, while a missing class or linkage error sets it to zero.
 */
package app.datafinder;

import androidx.annotation.WorkerThread;

import com.renvozo.labdeviceinfo.LabDeviceMaker;
import com.renvozo.labdeviceinfo.LabDeviceModel;

import datafinder.log.DataFinderLog;

public final class DeviceGrade {
    public static final DeviceGrade INSTANCE = new DeviceGrade();
    /**
     * Example: three generic failures take it from 3 to 0, after which detect returns without
     * trying.
     */
    public static int retryCount = 3;
    public static String cpuGrade = "";
    public static String gpuGrade = "";

    @WorkerThread
    public final void detect() {
        if (cpuGrade.length() > 0 && gpuGrade.length() > 0) {
            return;
        }
        if (DataFinderContext.INSTANCE.isInitialized()
                && DataFinderContext.application != null
                && retryCount > 0
                && (cpuGrade.length() <= 0 || gpuGrade.length() <= 0)) {
            synchronized (INSTANCE) {
                // Checked again under the lock because another thread may have filled both grades
                // while this one waited.
                if (cpuGrade.length() <= 0 || gpuGrade.length() <= 0) {
                    try {
                        LabDeviceMaker maker = new LabDeviceMaker(DataFinderContext.application);
                        LabDeviceModel labModel = maker.infoMake();
                        cpuGrade = String.valueOf(labModel.getCpuGrade());
                        gpuGrade = String.valueOf(labModel.getGpuGrade());
                        DataFinderLog.instance.debug("d-le", "get " + gpuGrade + "-" + cpuGrade);
                        return;
                    } catch (ClassNotFoundException e) {
                        DataFinderLog.instance.debug("d-le", "don't find the c");
                    } catch (LinkageError e) {
                        DataFinderLog.instance.debug("d-le", "don't find the c " + e);
                    } catch (Throwable tr) {
                        --retryCount;
                        DataFinderLog.instance.warnFormat("d-le", "fail!", tr);
                        return;
                    }
                    // The device info library is missing, so stop retrying.
                    retryCount = 0;
                }
            }
        }
    }
}
