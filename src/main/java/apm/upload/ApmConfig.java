package apm.upload;

/**
 * The keys of an APM client: the app key (8 characters, the frame's iv), the RSA public key that
 * wraps each upload's AES key, the protocol version and the sign suffix.
 */
public class ApmConfig {
    private final String appKey;
    private final String secretKey;
    private final int version;
    private final String publicKey;

    public ApmConfig(String appKey, String secretKey, int version, String publicKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.version = version;
        this.publicKey = publicKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public int getVersion() {
        return version;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
