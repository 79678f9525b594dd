/*
 * Holds memory-monitor settings built from a mutable Builder whose with* setters return the
 * builder for chaining. The defaults are a 5-second interval, sample rate 100 and debug off, and
 * the values are copied once into read-only properties.
 */
package app.report.memory

import android.content.Context

class InitConfig(builder: Builder) {

    /**
     * 检测的时间间隔
     */
    val intervalSeconds: Long
    /**
     * 采样率
     */
    val sampleRate: Int
    val context: Context
    val debugMode: Boolean

    init {
        // The Builder's context is lateinit, so calling build() without setting it throws
        // UninitializedPropertyAccessException here.
        context = builder.context
        intervalSeconds = builder.intervalSeconds
        sampleRate = builder.sampleRate
        debugMode = builder.debugMode
    }


    class Builder {

        lateinit var context: Context

        /**
         * 检测的时间间隔
         */
        var intervalSeconds: Long = 5L
        /**
         * 采样率
         */
        var sampleRate: Int = 100

        var debugMode: Boolean = false

        /**
         * Later changes to the builder do not affect an InitConfig already built, because the
         * values are copied in its init block.
         */
        fun build(): InitConfig {
            return InitConfig(this)
        }

        fun withContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun withDebugMode(debugMode: Boolean): Builder {
            this.debugMode = debugMode
            return this
        }

        fun withSampleRate(sampleRate: Int) : Builder{
            this.sampleRate = sampleRate
            return this
        }

        fun withIntervalSeconds(intervalSeconds: Long): Builder {
            this.intervalSeconds = intervalSeconds
            return this
        }
    }
}
