package apm.upload;

import app.settings.AgreementState;

/** Whether an APM packet may describe the device: not before the user agreed to the terms. */
public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    public static boolean isDeviceInfoDisabled() {
        return !AgreementState.Companion.getInstance().isAgreed();
    }
}
