/*
 * Holds an access key, secret key and session token as public mutable fields, with a toString that
 * prints all three.
 */
package app.puff.store;

public class S3Credentials {
    public String accessKey;
    public String secretKey;
    public String sessionToken;

    public S3Credentials(String accessKey,
                         String secretKey,
                         String sessionToken) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.sessionToken = sessionToken;
    }

    @Override
    public String toString() {
        return "S3Credentials{" +
                "access_key='" + accessKey + '\'' +
                ", secret_key='" + secretKey + '\'' +
                ", session_token=" + sessionToken +
                '}';
    }
}
