/*
 * Accumulates per-sample decode, dropped and output frame rates plus time differences, and reports
 * their means. A NaN input is left out of its sum but still counted in frameCount, so it pulls
 * that mean down. reset returns all totals to zero for a new measuring window.
 */
package app.player.source

class FrameRateAverager {
    var decodeFrameRateSum: Float = 0.0f
    var droppedFrameRateSum: Float = 0.0f
    var outputFrameRateSum: Float = 0.0f
    var timeDiffSum: Float = 0.0f
    var frameCount: Int = 0


    fun add(decodeFrameRate: Float, droppedFrameRate: Float, outputFrameRate: Float, timeDiff: Float) {
        if (!decodeFrameRate.isNaN()) {
            this.decodeFrameRateSum += decodeFrameRate
        }
        if (!droppedFrameRate.isNaN()) {
            this.droppedFrameRateSum += droppedFrameRate
        }
        if (!outputFrameRate.isNaN()) {
            this.outputFrameRateSum += outputFrameRate
        }
        if (!timeDiff.isNaN()) {
            this.timeDiffSum += timeDiff
        }

        // Counted for every call, even one where every argument is NaN.
        frameCount++
    }

    val decodeFrameRateAvg: Float
        get() {
            // Divides only when frameCount is above one. With 0 samples the sum 0.0 is returned,
            // and one sample of 30 returns 30. Samples of 30 and 20 give 50 / 2 = 25. The three
            // getters below follow the same rule.
            return if (frameCount > 1) {
                decodeFrameRateSum / frameCount
            } else {
                decodeFrameRateSum
            }
        }

    val droppedFrameRateAvg: Float
        get() {
            return if (frameCount > 1) {
                droppedFrameRateSum / frameCount
            } else {
                droppedFrameRateSum
            }
        }

    val outputFrameRateAvg: Float
        get() {
            return if (frameCount > 1) {
                outputFrameRateSum / frameCount
            } else {
                outputFrameRateSum
            }
        }

    val timeDiffAvg: Float
        get() {
            return if (frameCount > 1) {
                timeDiffSum / frameCount
            } else {
                timeDiffSum
            }
        }


    fun reset() {
        this.decodeFrameRateSum = 0.0f
        this.droppedFrameRateSum = 0.0f
        this.outputFrameRateSum = 0.0f
        this.timeDiffSum = 0.0f
        this.frameCount = 0
    }

    /**
     * Reports averages, not raw sums.
     */
    override fun toString(): String {
        return "DecodeFrameRateAvg:" + this.decodeFrameRateAvg +
                ",DroppedFrameRateAvg:" + this.droppedFrameRateAvg +
                ",OutputFrameRateAvg:" + this.outputFrameRateAvg +
                ",TimeDiffAvg:" + this.timeDiffAvg
    }
}
