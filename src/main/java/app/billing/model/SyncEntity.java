/*
 * Holds an entity's id, version (starting at 1), update time and status; Gson maps each field to
 * an "m"-prefixed JSON name.
 */
package app.billing.model;

import com.google.gson.annotations.SerializedName;

/**
 * 带状态与版本的数据实体
 */
public class SyncEntity {

    /** id */
    @SerializedName("mId") private String id;
    /** 数据版本 */
    @SerializedName("mVersion") private int version = 1;
    /** 更新时间 */
    @SerializedName("mUpdateAt") private long updatedAt;
    /** 状态 */
    @SerializedName("mStatus") private int status;

    public String getId() {
        return id;
    }
}
