// Stand-in for KOOM's analysis report upload hook (com.kwai.koom).
package com.kwai.koom.javaoom.monitor;

import java.io.File;

public interface OOMReportUploader {
    void upload(File file, String content);
}
