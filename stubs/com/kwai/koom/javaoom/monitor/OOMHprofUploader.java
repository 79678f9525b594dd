// Stand-in for KOOM's heap dump upload hook (com.kwai.koom).
package com.kwai.koom.javaoom.monitor;

import java.io.File;

public interface OOMHprofUploader {
    enum HprofType { ORIGIN, STRIPPED }

    void upload(File file, HprofType type);
}
