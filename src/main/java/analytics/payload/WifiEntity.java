/*
 * Holds one Wi-Fi record; UploadPayload sends its sessionId, time and non-empty name, but not
 * rowId.
 */
package analytics.payload;

public class WifiEntity {
    public long rowId;
    public String sessionId;
    public String name;
    public long time;

    @Override
    public String toString() {
        return "WifiEntity{" +
                "_id=" + rowId +
                ", sessionId='" + sessionId + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
