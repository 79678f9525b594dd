// Stand-in for the HMS account sign-in entry (not on Maven Central): HMS is not on this device, so
// every sign-in result is a failure with the HMS "not available" status.
package com.huawei.hms.support.hwid;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthManager {
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        return Task.forException(new ApiException(907135000, "HMS is not available"));
    }
}
