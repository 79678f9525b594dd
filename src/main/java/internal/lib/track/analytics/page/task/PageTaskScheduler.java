package internal.lib.track.analytics.page.task;

import android.content.ContentValues;

/**
 * The app state that the page transitions give: 0 no page open, 1 pages open but none visible
 * (background), 2 a page visible (foreground). Each transition returns the new state.
 */
public class PageTaskScheduler {
    private int openPages;
    private int visiblePages;
    private String startSource;
    private long appStartTime;
    private long appEndTime;

    public synchronized int onPageCreate(PageRecord record) {
        openPages++;
        return getAppState();
    }

    public synchronized int onPageStart(PageRecord record) {
        visiblePages++;
        return getAppState();
    }

    public synchronized int onPageStop(PageRecord record) {
        if (visiblePages > 0) {
            visiblePages--;
        }
        return getAppState();
    }

    public synchronized int onPageDestroy(PageRecord record) {
        if (openPages > 0) {
            openPages--;
        }
        if (visiblePages > openPages) {
            visiblePages = openPages;
        }
        return getAppState();
    }

    /** Settles the counts: visible pages never outnumber open ones. Returns the state. */
    public synchronized int flush() {
        if (visiblePages > openPages) {
            visiblePages = openPages;
        }
        return getAppState();
    }

    public synchronized int getAppState() {
        if (openPages == 0 && visiblePages == 0) {
            return 0;
        }
        return visiblePages > 0 ? 2 : 1;
    }

    public synchronized void setStartSource(String source) {
        startSource = source;
    }

    public synchronized void onAppStart(ContentValues values) {
        Long time = values == null ? null : values.getAsLong("time");
        appStartTime = time == null ? System.currentTimeMillis() : time;
    }

    public synchronized void onAppEnd(ContentValues values) {
        Long time = values == null ? null : values.getAsLong("time");
        appEndTime = time == null ? System.currentTimeMillis() : time;
    }
}
