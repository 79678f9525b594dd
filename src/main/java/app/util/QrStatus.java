package app.util;

import com.google.gson.annotations.SerializedName;

/** The account server's answer to a QR login scan or confirm: the app that asks and where it came from. */
public class QrStatus {
    @SerializedName("app_name")
    private String appName;
    @SerializedName("source")
    private String source;

    public String getAppName() {
        return appName;
    }

    public String getSource() {
        return source;
    }
}
