/*
 * Empty settings type returned by CameraConfig.createSettings implementations.
 */
package app.camera.config;

public class SettingsHolder {
}
