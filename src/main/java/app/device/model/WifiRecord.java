/*
 * Mutable record of a named entry with a row id, session id and time; toString labels rowId as
 * "_id" and leaves out extraInfo.
 */
package app.device.model;

public class WifiRecord {
    public long rowId;
    public String sessionId;
    public String name;
    public long time;
    public String extraInfo;

    @Override
    public String toString() {
        return "WifiEntity{" +
                "_id=" + this.rowId +
                ", sessionId='" + this.sessionId + '\'' +
                ", name='" + this.name + '\'' +
                ", time=" + this.time +
                '}';
    }
}
