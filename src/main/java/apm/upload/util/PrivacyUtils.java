package apm.upload.util;

import android.content.Context;

import com.renvozo.library.gdprsdk.GDPRManager;

import app.settings.AgreementState;

/** The privacy state that the APM uploads follow. */
public final class PrivacyUtils {
    private PrivacyUtils() {
    }

    /** Under the GDPR. */
    public static boolean isRestricted(Context context) {
        return GDPRManager.isInGdprRegion(context);
    }

    /** The user agreed to the privacy terms. */
    public static boolean isAllowed(Context context) {
        return AgreementState.Companion.getInstance().isAgreed();
    }
}
