/*
 * Builds the failed responses used when an upload stops before sending. Each one sets code -1 and
 * a distinct errorInfo, which getErrorMessage returns as is, and leaves extCode at -1 so isSuccess
 * is false.
 */
package apm.upload;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UploadResponses {
    public static UploadResponse canceled() {
        UploadResponse response = new UploadResponse();
        response.setErrorInfo("call is canceled");
        response.setCode(-1);
        return response;
    }

    public static UploadResponse canceledByGdpr() {
        UploadResponse response = new UploadResponse();
        response.setErrorInfo("call is canceled because of GDPR");
        response.setCode(-1);
        return response;
    }

    public static UploadResponse canceledByFilter() {
        UploadResponse response = new UploadResponse();
        response.setErrorInfo("call is canceled because of in filter strategy");
        response.setCode(-1);
        return response;
    }
}
