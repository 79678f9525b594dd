/*
 * Adapts case-failure arguments to CaseConfig, passing 0L as the fourth argument and a copy of the
 * parameter array.
 */
package app.datafinder;

import analytics.location.event.cases.CaseConfig;

import java.util.Arrays;

public final class CloudRequest extends CaseConfig {
    public CloudRequest(int module, int code, String logMsg, int parameterCount, CaseParam... caseParams) {
        super(module, code, logMsg, 0L, parameterCount, Arrays.copyOf(caseParams, caseParams.length));
    }
}
