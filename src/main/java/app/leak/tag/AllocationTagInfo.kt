/*
 * Holds one allocation-tag segment: a tag string, the allocation index range it covers and the
 * time it was closed. Equality and hashing use the tag alone.
 */
package app.leak.tag

class AllocationTagInfo(val tag: String) {
    var startIndex = 0L
    var endIndex = 0L
    /**
     * A value of -1 means the segment is still open, and AllocationTags.close replaces it with a
     * real timestamp.
     */
    var endTime = -1L

    /**
     * 标记分段开始时的时间戳，当前不做存储
     */
    fun setStartTime(startTime: Long) {

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AllocationTagInfo) return false

        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }

    override fun toString(): String {
        return "AllocationTagInfo(tag=$tag)"
    }

}
