package internal.lib.track.analytics.page.task;

/**
 * One page (activity) transition reported to the page-task provider: page counts and the page's
 * state before and after, its id, name, intent, time, and the page info kept for the next run.
 */
public class PageRecord {
    public final int preSize;
    public final int nowSize;
    public final int preState;
    public final int nowState;
    public final int hashCode;
    public final String name;
    public final String intent;
    public final long timestamp;
    public final String fullName;
    public final String pageInfo;

    public PageRecord(int preSize, int nowSize, int preState, int nowState, int hashCode,
                      String name, String intent, long timestamp, String fullName) {
        this.preSize = preSize;
        this.nowSize = nowSize;
        this.preState = preState;
        this.nowState = nowState;
        this.hashCode = hashCode;
        this.name = name;
        this.intent = intent;
        this.timestamp = timestamp;
        this.fullName = fullName;
        this.pageInfo = fullName != null ? fullName : name;
    }

    @Override
    public String toString() {
        return "PageRecord{" + name + "#" + hashCode + " " + preState + "->" + nowState
                + ", pages " + preSize + "->" + nowSize + "}";
    }
}
