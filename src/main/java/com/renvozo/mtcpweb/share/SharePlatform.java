package com.renvozo.mtcpweb.share;

/**
 * Where a share goes. Pages name it by {@link #getPlatformId()}; 0 (UNKNOWN) lets the user choose.
 * Parcelled by ordinal (see ShareParams), so constants are only ever appended.
 */
public enum SharePlatform {
    UNKNOWN("", 0),
    WEIXIN_FRIEND("weixin", 1),
    WEIXIN_CIRCLE("weixincircle", 2);

    private final String shareId;
    private final int platformId;

    SharePlatform(String shareId, int platformId) {
        this.shareId = shareId;
        this.platformId = platformId;
    }

    public String getShareId() {
        return shareId;
    }

    public int getPlatformId() {
        return platformId;
    }

    public static SharePlatform getSharePlatform(int platformId) {
        for (SharePlatform platform : values()) {
            if (platform.platformId == platformId) {
                return platform;
            }
        }
        return UNKNOWN;
    }
}
