/*
 * Builds a TaskInfo from an AnalyticsConfig, with an async flag.
 */
package storage.listener;

import storage.config.AnalyticsConfig;

public interface Factory {

    TaskInfo create(AnalyticsConfig config, boolean async);
}
