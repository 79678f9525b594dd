/*
 * Serves the provider side of the calls sent by `AbTestingClient`. `handle` dispatches on the
 * method name, reads the matching bundle keys, calls the static `ABTesting` method with the
 * context from the shared context instance, and packs the result under the key the client reads.
 * It returns null for an unknown method, missing parameters or invalid switch arrays, which the
 * client turns into its defaults. `registerHandlers` binds all six method names to this one
 * instance.
 */
package ab.testing;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.control.TeemoContext;

public class AbTestingHandler implements TeemoContext.EventHandler {

    @Override
    public Bundle handle(TeemoContext tc, @NonNull String method, @Nullable String sessionid, @Nullable Bundle params) {
        switch (method) {
            case "absdk_getAbInfo": {
                // Without parameters the client receives null and falls back to its default.
                if (params == null) {
                    return null;
                }
                // Absent keys read as false or 0 from the bundle getters.
                boolean excludePublicCodes = params.getBoolean("E_K_EXC_PUB_CODES");
                boolean mustInAbTesting = params.getBoolean("E_K_TOUCH");
                int expriType = params.getInt("E_K_EXPRI_TYPE");
                Bundle result = new Bundle();
                result.putString("RESULT_KEY_ABINFO", ABTesting.getTestCodeWithType(tc.getContext(), excludePublicCodes, mustInAbTesting, expriType));
                return result;
            }
            case "absdk_enterResult": {
                if (params == null) {
                    return null;
                }
                // The array is null when the key is absent and is passed on as is.
                int[] codes = params.getIntArray("EXTRA_KEY_ALL_CODES_IN_ONE_TEST");
                int defaultCode = params.getInt("EXTRA_KEY_DEFAULT_CODE");
                boolean dryRun = params.getBoolean("EXTRA_KEY_DRY_RUN");
                Bundle result = new Bundle();
                result.putInt("RESULT_KEY_ENTERED_CODE", ABTesting.getFlagValue(tc.getContext(), codes, defaultCode, dryRun));
                return result;
            }
            case "absdk_setIsInABTesting": {
                if (params == null) {
                    return null;
                }
                int[] codes = params.getIntArray("E_K_CODES_INS_K");
                boolean[] ins = params.getBooleanArray("E_K_CODES_INS_V");
                int type = params.getInt("E_K_CODES_TYPE");
                // `break` leads to the final `return null`, for example with keys [1,2] but only
                // one flag.
                if (codes == null || ins == null || codes.length <= 0 || codes.length != ins.length) {
                    break;
                }
                // The capacity is only an initial size hint; the array grows as needed.
                SparseBooleanArray codesAndIns = new SparseBooleanArray(codes.length * 2);
                for (int i = 0; i < codes.length; i++) {
                    codesAndIns.put(codes[i], ins[i]);
                }
                ABTesting.setSwitchersWithType(tc.getContext(), codesAndIns, type);
                // An empty bundle signals success, unlike null.
                return new Bundle();
            }
            case "absdk_isInABTesting": {
                if (params == null) {
                    return null;
                }
                int code = params.getInt("E_K_code");
                boolean dryRun = params.getBoolean("EXTRA_KEY_DRY_RUN");
                Bundle result = new Bundle();
                result.putBoolean("RESULT_KEY_RESULT", ABTesting.isFlagEnabled(tc.getContext(), code, dryRun));
                return result;
            }
            case "absdk_clearABTestingCode": {
                // Clearing the test code is done through `ABTesting.onResume`, and it needs no
                // parameters.
                ABTesting.onResume(tc.getContext());
                return new Bundle();
            }
            case "absdk_getLastRTime": {
                Bundle result = new Bundle();
                // Needs no parameters, so it is served even when `params` is null.
                result.putLong("RESULT_KEY_RESULT", ABTesting.getLastRefreshTime(tc.getContext()));
                return result;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Must run before client calls can reach this handler, and the names must match the switch
     * cases in `handle`; a null context instance registers nothing.
     */
    public void registerHandlers(@NonNull TeemoContext teemoContext) {
        if (teemoContext == null) {
            return;
        }
        teemoContext.registerHandler("absdk_getAbInfo", this);
        teemoContext.registerHandler("absdk_enterResult", this);
        teemoContext.registerHandler("absdk_setIsInABTesting", this);
        teemoContext.registerHandler("absdk_isInABTesting", this);
        teemoContext.registerHandler("absdk_clearABTestingCode", this);
        teemoContext.registerHandler("absdk_getLastRTime", this);
    }
}
