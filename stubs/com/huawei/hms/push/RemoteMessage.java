// Stand-in for an HMS push message: a data payload and, for notification messages, its notification.
package com.huawei.hms.push;

public class RemoteMessage {
    public static class Notification {
        public final String title;
        public final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    private final String data;
    private final Notification notification;

    public RemoteMessage(String data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public String getData() { return data; }
    public Notification getNotification() { return notification; }
    /**
     * Every getter from here down gives a fixed null or 0 in this stub; HMS fills them from the
     * received message.
     */
    public String getCollapseKey() { return null; }
    public String getFrom() { return null; }
    public String getTo() { return null; }
    public String getMessageId() { return null; }
    public int getOriginalUrgency() { return 0; }
    public int getUrgency() { return 0; }
    public long getSentTime() { return 0; }
    public String getMessageType() { return null; }
    public int getTtl() { return 0; }
}
