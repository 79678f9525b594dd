/*
 * Records events into a private text buffer, while every other statistic callback inherited from
 * CacheStatistic does nothing.
 */
package app.cache.bean

class DownloadTrace: CacheStatistic() {

    private val builder = StringBuilder()

    override fun onErrorReport(errorReport: ErrorReport) {

    }

    override fun onFlag(activeInFuture: Boolean) {
    }

    override fun onFileException(fileException: String) {

    }

    override fun onStatus(current: Int) {

    }


    /**
     * Status 1 writes the activity before its status digit, and status 3 adds a comma, so statuses
     * 1, 2, 3 for "a" give "a123,".
     */
    override fun appendEvent(activity: String, status: Int) {
        synchronized(builder) {
            if (status == 1) {// 事件id
                builder.append(activity)
            }

            builder.append(status.toString())

            if (status == 3) {
                builder.append(",")
            }
        }
    }


}
