package apm.upload;

import app.upload.service.UploadStatistics;

/**
 * Its constructor accepts request details but stores none of them.
 */
public class UploadException2 {
    public UploadException2(String host, int code, String s, String logId, String requestBody, String reqUri, UploadStatistics uploadStatistics) {
    }
}
