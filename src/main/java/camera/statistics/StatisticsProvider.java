/*
 * Lazily builds one shared ApmInstance using double-checked locking. The volatile field makes the
 * fully built instance visible to other threads, and the Application passed on later calls is
 * ignored once the instance exists.
 */
package camera.statistics;

import android.app.Application;

import apm.upload.ApmInstance;

public class StatisticsProvider {
    public static volatile ApmInstance instance = null;

    public static ApmInstance getStatistics(Application context) {
        if (null == instance) {
            synchronized (StatisticsProvider.class) {
                if (null == instance) {
                    instance = new ApmInstance.ApmInstanceBuilder(context).build();
                }
            }
        }
        return instance;
    }
}
