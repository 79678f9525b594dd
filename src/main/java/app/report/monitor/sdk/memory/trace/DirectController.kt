package app.report.monitor.sdk.memory.trace

/** One traced memory scene: its operation key, the PSS (KB) when it began, and its parameters. */
class DirectController private constructor(
    val beginId: Int,
    val beginPss: Long,
    val params: Map<String, String>
) {
    class Builder(private val beginId: Int, private val beginPss: Long) {
        private var params: Map<String, String> = emptyMap()

        fun setParams(params: Map<String, String>): Builder {
            this.params = params
            return this
        }

        fun build() = DirectController(beginId, beginPss, params)
    }
}
