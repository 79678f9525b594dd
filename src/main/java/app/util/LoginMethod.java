package app.util;

import java.io.Serializable;

/** One way an account can log in, as the server lists them: its platform key, title and detail. */
public class LoginMethod implements Serializable {
    private String platform;
    private String title;
    private String detail;

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
