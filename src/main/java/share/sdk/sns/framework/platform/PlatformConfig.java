package share.sdk.sns.framework.platform;

/**
 * The settings of one platform. A platform class X finds its settings in the class XConfig beside
 * it (PlatformWeixin: PlatformWeixinConfig), built once per platform instance.
 */
public class PlatformConfig {

    private final String appKey;

    public PlatformConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The XConfig class of the platform, or a config without a key when there is none. */
    static PlatformConfig forPlatform(Class<?> platformClass) {
        try {
            return (PlatformConfig) Class.forName(platformClass.getName() + "Config")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return new PlatformConfig("");
        }
    }
}
