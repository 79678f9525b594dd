// Stand-in for the HMS account service (not on Maven Central): there is no Huawei ID here, so
// signing out has nothing to do and succeeds.
package com.huawei.hms.support.hwid.service;

import com.huawei.hmf.tasks.Task;

public class HuaweiIdAuthService {
    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
