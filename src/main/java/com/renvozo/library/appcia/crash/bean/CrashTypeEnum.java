package com.renvozo.library.appcia.crash.bean;

/**
 * The kinds of crash that the crash SDK reports; {@link #getType()} is the name used in the
 * tombstones' "Crash type" field and in the reports.
 */
public enum CrashTypeEnum {
    JAVA("java"),
    NATIVE("native"),
    ANR("anr"),
    JAVA_OOM("java_oom"),
    NATIVE_OOM("native_oom"),
    ERROR("error"),
    UNKNOWN("unknown");

    private final String type;

    CrashTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The kind named by type (case ignored); UNKNOWN for anything else. */
    public static CrashTypeEnum fromString(String type) {
        if (type != null) {
            for (CrashTypeEnum value : values()) {
                if (value.type.equalsIgnoreCase(type.trim())) {
                    return value;
                }
            }
        }
        return UNKNOWN;
    }

    public static CrashTypeEnum a(String type) {
        return fromString(type);
    }
}
