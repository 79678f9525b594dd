package apm.upload;

import android.text.TextUtils;

/** Which logs are not sent: a log without a type has no place at the collector. */
public final class SoundManager {
    private SoundManager() {
    }

    public static boolean shouldFilter(ApmContext context, String logType) {
        return context == null || TextUtils.isEmpty(logType);
    }
}
