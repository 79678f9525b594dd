/*
 * Reports a capability as unsupported: isSupported returns false in every case.
 */
package app.camera.core;

public class CapabilityChecker {

    public boolean isSupported() {
        return false;
    }

}
