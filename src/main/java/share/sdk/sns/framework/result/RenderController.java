package share.sdk.sns.framework.result;

import android.content.Context;

import com.renvozo.libmtsns.R;

/**
 * The result of one platform request: a code (0 success, -1001 started, negative codes for the
 * failures below, or the platform's own error code) and a message for the user.
 */
public class RenderController {

    private final int resultCode;
    private final String message;

    public RenderController(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    /**
     * The result of a known code with its standard message: -1002 log in first, -1004 bad
     * parameters, -1005 network failure, -1006 failure; other codes get the unknown-error text.
     */
    public static RenderController buildResult(Context context, int resultCode) {
        int messageRes;
        switch (resultCode) {
            case 0:
                messageRes = R.string.sns_result_success;
                break;
            case -1002:
                messageRes = R.string.sns_result_login_first;
                break;
            case -1004:
                messageRes = R.string.sns_result_params_error;
                break;
            case -1005:
                messageRes = R.string.sns_result_network_error;
                break;
            case -1006:
                messageRes = R.string.sns_result_failed;
                break;
            default:
                messageRes = R.string.share_error_unknow;
                break;
        }
        return new RenderController(resultCode, context.getString(messageRes));
    }

    public int resultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RenderController{" + resultCode + ", " + message + '}';
    }
}
