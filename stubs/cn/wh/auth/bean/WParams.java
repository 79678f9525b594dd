// Stand-in for the national cyber identity SDK's request (cn.wh.auth, not on Maven Central).
package cn.wh.auth.bean;

public class WParams {
    public final String businessId;
    public final String appId;
    public final String bizSeq;
    public final int type;
    public final String extras;

    public WParams(String businessId, String appId, String bizSeq, int type, String extras) {
        this.businessId = businessId;
        this.appId = appId;
        this.bizSeq = bizSeq;
        this.type = type;
        this.extras = extras;
    }
}
