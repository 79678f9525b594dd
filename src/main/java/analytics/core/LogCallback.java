/*
 * Two notifications, error and info, each carrying a tag string.
 */
package analytics.core;

public interface LogCallback {

    void onError(String tag);

    void onInfo(String tag);

}
