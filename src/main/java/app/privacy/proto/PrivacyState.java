package app.privacy.proto;

import com.google.protobuf.GeneratedMessageLite;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class PrivacyState extends GeneratedMessageLite<PrivacyState, PrivacyState.Builder>
        implements MessageLiteOrBuilder {

    public static final int AD_LAST_SHOW_TIME_FIELD_NUMBER = 9;
    public static final int ENABLECAMERA_FIELD_NUMBER = 6;
    public static final int ENV_FIELD_NUMBER = 4;
    public static final int IS_APPLIED_FIELD_NUMBER = 10;
    public static final int IS_FIRST_TIME_AFTER_AGREE_PRIVACY_FIELD_NUMBER = 8;
    public static final int NEED_DISAPPEAR_FIELD_NUMBER = 11;
    private static final PrivacyState DEFAULT_INSTANCE;
    private static volatile Parser<PrivacyState> PARSER;
    public static final int PREVIOUS_VERSION_FIELD_NUMBER = 7;
    public static final int PRIVACY_FIELD_NUMBER = 2;
    public static final int READ_PHONE_PERMISSION_TIMESTAMP_FIELD_NUMBER = 3;
    public static final int UID_FIELD_NUMBER = 1;
    public static final int UPDATEVERSION_FIELD_NUMBER = 5;
    private long adLastShowTime_;
    private boolean enableCamera_;
    private int env_;
    private boolean isApplied_;
    private boolean isFirstTimeAfterAgreePrivacy_;
    private boolean needDisappear_;
    private String previousVersion_ = "";
    private boolean privacy_;
    private long readPhonePermissionTimestamp_;
    private String uid_ = "";
    private String updateVersion_ = "";

    static {
        PrivacyState defaultInstance = new PrivacyState();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(PrivacyState.class, defaultInstance);
    }

    public static void assignUid(PrivacyState message, String value) {
        message.setUid(value);
    }

    public static void assignUpdateVersion(PrivacyState message, String value) {
        message.setUpdateVersion(value);
    }

    public static void assignEnableCamera(PrivacyState message, boolean value) {
        message.setEnableCamera(value);
    }

    public static void assignPreviousVersion(PrivacyState message, String value) {
        message.setPreviousVersion(value);
    }

    public static void assignIsFirstTimeAfterAgreePrivacy(PrivacyState message, boolean value) {
        message.setIsFirstTimeAfterAgreePrivacy(value);
    }

    public static void assignAdLastShowTime(PrivacyState message, long value) {
        message.setAdLastShowTime(value);
    }

    public static void assignIsApplied(PrivacyState message, boolean value) {
        message.setIsApplied(value);
    }

    public static void assignNeedDisappear(PrivacyState message, boolean value) {
        message.setNeedDisappear(value);
    }

    public static void assignPrivacy(PrivacyState message, boolean value) {
        message.setPrivacy(value);
    }

    public static void assignReadPhonePermissionTimestamp(PrivacyState message, long value) {
        message.setReadPhonePermissionTimestamp(value);
    }

    public static void assignEnv(PrivacyState message, int value) {
        message.setEnv(value);
    }

    public static PrivacyState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PrivacyState parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static PrivacyState builderDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public long getAdLastShowTime() {
        return this.adLastShowTime_;
    }

    public int getEnv() {
        return env_;
    }

    public String getPreviousVersion() {
        return previousVersion_;
    }

    public boolean getEnableCamera() {
        return this.enableCamera_;
    }

    public boolean getIsApplied() {
        return this.isApplied_;
    }

    public boolean getIsFirstTimeAfterAgreePrivacy() {
        return this.isFirstTimeAfterAgreePrivacy_;
    }

    public boolean getNeedDisappear() {
        return this.needDisappear_;
    }

    public boolean getPrivacy() {
        return this.privacy_;
    }

    public long getReadPhonePermissionTimestamp() {
        return this.readPhonePermissionTimestamp_;
    }

    public String getUid() {
        return this.uid_;
    }

    public String getUpdateVersion() {
        return this.updateVersion_;
    }

    public final void setAdLastShowTime(long value) {
        this.adLastShowTime_ = value;
    }

    public final void setEnableCamera(boolean value) {
        this.enableCamera_ = value;
    }

    public final void setEnv(int value) {
        this.env_ = value;
    }

    public final void setIsApplied(boolean value) {
        this.isApplied_ = value;
    }

    public final void setIsFirstTimeAfterAgreePrivacy(boolean value) {
        this.isFirstTimeAfterAgreePrivacy_ = value;
    }

    public final void setNeedDisappear(boolean value) {
        this.needDisappear_ = value;
    }

    public final void setPreviousVersion(String value) {
        value.getClass();
        this.previousVersion_ = value;
    }

    public final void setPrivacy(boolean value) {
        this.privacy_ = value;
    }

    public final void setReadPhonePermissionTimestamp(long value) {
        this.readPhonePermissionTimestamp_ = value;
    }

    public final void setUid(String value) {
        value.getClass();
        this.uid_ = value;
    }

    public final void setUpdateVersion(String value) {
        value.getClass();
        this.updateVersion_ = value;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new PrivacyState();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] fieldNames = new Object[]{
                        "uid_",
                        "privacy_",
                        "readPhonePermissionTimestamp_",
                        "env_",
                        "updateVersion_",
                        "enableCamera_",
                        "previousVersion_",
                        "isFirstTimeAfterAgreePrivacy_",
                        "adLastShowTime_",
                        "isApplied_",
                        "needDisappear_"
                };
                // Field numbers 1..11 in the order of fieldNames: string, bool, int64, int32, string, bool,
                // string, bool, int64, bool, bool.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0000\u0000\u0001\u0208\u0002\u0007\u0003\u0002\u0004\u0004\u0005\u0208\u0006\u0007\u0007\u0208\b\u0007\t\u0002\n\u0007\u000b\u0007", fieldNames);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<PrivacyState> parser = PARSER;
                if (parser == null) {
                    synchronized (PrivacyState.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }

                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder
            extends GeneratedMessageLite.Builder<PrivacyState, PrivacyState.Builder>
            implements MessageLiteOrBuilder {
        public Builder() {
            super(PrivacyState.builderDefaultInstance());
        }

        public Builder setAdLastShowTime(long value) {
            copyOnWrite();
            PrivacyState.assignAdLastShowTime(instance, value);
            return this;
        }

        public Builder setEnableCamera(boolean value) {
            copyOnWrite();
            PrivacyState.assignEnableCamera(instance, value);
            return this;
        }

        public Builder setEnv(int value) {
            copyOnWrite();
            PrivacyState.assignEnv(instance, value);
            return this;
        }

        public Builder setIsApplied(boolean value) {
            copyOnWrite();
            PrivacyState.assignIsApplied(instance, value);
            return this;
        }

        public Builder setIsFirstTimeAfterAgreePrivacy(boolean value) {
            copyOnWrite();
            PrivacyState.assignIsFirstTimeAfterAgreePrivacy(instance, value);
            return this;
        }

        public Builder setNeedDisappear(boolean value) {
            copyOnWrite();
            PrivacyState.assignNeedDisappear(instance, value);
            return this;
        }

        public Builder setPreviousVersion(String value) {
            copyOnWrite();
            PrivacyState.assignPreviousVersion(instance, value);
            return this;
        }

        public Builder setPrivacy(boolean value) {
            copyOnWrite();
            PrivacyState.assignPrivacy(instance, value);
            return this;
        }

        public Builder setReadPhonePermissionTimestamp(long value) {
            copyOnWrite();
            PrivacyState.assignReadPhonePermissionTimestamp(instance, value);
            return this;
        }

        public Builder setUid(String value) {
            copyOnWrite();
            PrivacyState.assignUid(instance, value);
            return this;
        }

        public Builder setUpdateVersion(String value) {
            copyOnWrite();
            PrivacyState.assignUpdateVersion(instance, value);
            return this;
        }

        public long getAdLastShowTime() {
            return instance.getAdLastShowTime();
        }

        public boolean getEnableCamera() {
            return instance.getEnableCamera();
        }

        public int getEnv() {
            return instance.getEnv();
        }

        public boolean getIsApplied() {
            return instance.getIsApplied();
        }

        public boolean getIsFirstTimeAfterAgreePrivacy() {
            return instance.getIsFirstTimeAfterAgreePrivacy();
        }

        public boolean getNeedDisappear() {
            return instance.getNeedDisappear();
        }

        public String getPreviousVersion() {
            return instance.getPreviousVersion();
        }

        public boolean getPrivacy() {
            return instance.getPrivacy();
        }

        public long getReadPhonePermissionTimestamp() {
            return instance.getReadPhonePermissionTimestamp();
        }

        public String getUid() {
            return instance.getUid();
        }

        public String getUpdateVersion() {
            return instance.getUpdateVersion();
        }
    }
}
