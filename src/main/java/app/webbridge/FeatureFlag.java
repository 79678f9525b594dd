/*
 * A single-method switch that the host app supplies through WebConfig.flagChecker.
 */
package app.webbridge;

public interface FeatureFlag {
    boolean isEnabled();
}
