package puff.upload;

public class SdkVersion {
    /**
     * 这是sdk版本
     *
     * @return sdk version
     */
    public static String getVersion() {
        // Fixed string reported as the SDK version; it is edited by hand.
        return "1.2.4";
    }
}
