// Stand-in for the HMS account sign-in result (not on Maven Central): the signed-in Huawei ID.
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {
    private String idToken;
    private String unionId;
    private String displayName;
    private String avatarUriString;

    public String getIdToken() {
        return idToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
