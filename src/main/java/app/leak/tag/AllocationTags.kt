/*
 * Creates, closes and queries allocation-tag segments using LeakMonitor's running allocation
 * index. create stamps the current index as the start and sets both end values to -1. close stamps
 * the current index and time as the end. tagAt returns the tag only when a given index falls
 * inside the range.
 */
package app.leak.tag

import com.kwai.koom.nativeoom.leakmonitor.LeakMonitor

object AllocationTags {

    /**
     * 是否处于某个标记区内
     */
    @JvmStatic
    fun isActiveAt(tagInfo: AllocationTagInfo, index: Long): Boolean {
        // An open segment (endIndex -1) matches every index from startIndex on. For example, start
        // 100 and end 250 matches indexes 100 through 250 inclusive.
        return index >= tagInfo.startIndex &&
                (tagInfo.endIndex == -1L || index <= tagInfo.endIndex)
    }

    /**
     * 开始一段标记
     * [tag] 需要标记的字符串标题
     */
    @JvmStatic
    fun create(tag: String): AllocationTagInfo {
        return AllocationTagInfo(tag).apply {
            startIndex = LeakMonitor.allocationIndex
            // setStartTime stores nothing, so only the end time of a segment is ever recorded.
            setStartTime(System.currentTimeMillis())
            endIndex = -1L
            endTime = -1L
        }
    }

    /**
     * 关闭当前 [tagInfo] 标记
     */
    @JvmStatic
    fun close(tagInfo: AllocationTagInfo) {
        tagInfo.apply {
            endIndex = LeakMonitor.allocationIndex
            endTime = System.currentTimeMillis()
        }
    }

    /**
     * 获取 index 所处的 [tagInfo] 内
     */
    @JvmStatic
    fun tagAt(tagInfo: AllocationTagInfo, index: Long): String? {
        return when {
            // This branch returns the same null that isActiveAt would produce for such an index.
            index < tagInfo.startIndex -> null
            isActiveAt(tagInfo, index) -> {
                tagInfo.tag
            }

            else -> null
        }
    }

}
