package com.renvozo.mtcpweb.share;

/**
 * What is shared. Parcelled by ordinal (see ShareParams), so constants are only ever appended.
 */
public enum ShareTypePlatform {
    SHARE_WEBPAGE,
    SHARE_IMAGE
}
