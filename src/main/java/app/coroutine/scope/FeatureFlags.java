/*
 * Two process-wide boolean switches, both on by default, read through static getters and written
 * directly.
 */
package app.coroutine.scope;

public class FeatureFlags {

	public static boolean primaryEnabled = true;
	public static boolean secondaryEnabled = true;


	public static boolean isPrimaryEnabled() {
		return primaryEnabled;
	}

	public static boolean isSecondaryEnabled() {
		return secondaryEnabled;
	}
}
