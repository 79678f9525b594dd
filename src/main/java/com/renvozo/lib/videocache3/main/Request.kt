/*
 * Describes one video preload request. A mutable Builder collects the source url, optional parsed
 * video data, target resolution, config, trace holder and proxy details, and build wraps it in a
 * Request. Resolution lists come from the video data's h265 and h264 maps, with 720 as the minimum
 * whenever data is missing. Request reads its lists once and keeps them, while the Builder
 * recomputes them on every read.
 */
package com.renvozo.lib.videocache3.main

import app.cache.bean.TraceHolder
import app.cache.config2.PreloadConfig
import com.renvozo.lib.videocache3.bean.VideoDataBean
import com.renvozo.lib.videocache3.dispatch.DispatchControllerV2
import video.cache.core.PreloadListener
import video.cache.core.VideoCacheLog
import video.player.proxy.core.request.ProxyUrlParams

class Request private constructor(val builder: Builder) {

    companion object {
        fun builderFromUrl(sourceUrl: String): Builder {
            return Builder(sourceUrl, null)
        }

        /**
         * Returns null both when parsing gives null and when it throws, and prints the stack trace
         * only when logging is on. The raw string is kept on the builder next to the parsed bean.
         */
        fun fromVideoData(videoData: String): Builder? {
            return try {
                VideoDataBean.parse(videoData)?.let { Builder(it.sourceUrl, it) }?.apply {
                    setVideoDataString(videoData)
                }
            } catch (e: Exception) {
                if (VideoCacheLog.isLoggable()) {
                    e.printStackTrace()
                }
                null
            }
        }

        private fun videoResolutionsOf(bean: VideoDataBean?): List<VideoResolution> {
            if (bean == null) {
                return listOf(VideoResolution.VIDEO_720) //兜底，一定要返回720的预加载
            }
            // A hash set merges the lists from both codecs, so 720 appears only once and the order
            // of the result is not fixed. For example, h265 with a key matching 1080's size and a
            // null h264 gives 720 and 1080.
            val set = hashSetOf<VideoResolution>()
            set.addAll(mapResolutions(bean.h265))
            set.addAll(mapResolutions(bean.h264))
            return set.toList()
        }

        private fun mapResolutions(map: Map<String, String>?): List<VideoResolution> {
            return if (map == null) {
                listOf(VideoResolution.VIDEO_720) //兜底，一定要返回720的预加载
            } else {
                val list = mutableListOf<VideoResolution>()
                // 720 is always present. Only 1080 is looked up, by its size as a string key, and
                // any other keys in the map are ignored.
                list.add(VideoResolution.VIDEO_720)
                VideoResolution.VIDEO_1080.let {
                    if (map.containsKey(it.size.toString()))
                        list.add(it)
                }
                list
            }
        }
    }

    /**
     * Read from the builder only on first access, so later changes to the builder's resolution or
     * data do not change this value.
     */
    val supportVideoResolutionList : List<VideoResolution> by lazy {
        builder.supportVideoResolutionList
    }

    val  allSupportVideoResolutionList : List<VideoResolution> by lazy {
        builder.allSupportVideoResolutionList
    }

    class Builder(val sourceUrl: String, val videoDataBean: VideoDataBean?) {
        internal var source: PreloadListener? = null

        var preloadConfig: PreloadConfig? = null

        internal var resolution: VideoResolution = VideoResolution.VIDEO_720

        internal var enabled = true

        internal var traceHolder: TraceHolder? = null

        internal var videoDataString: String? = null

        internal var flag = false

        /** Dispatch params carried in the proxy url ("MTDT://"); none for a plain url. */
        var proxyParams: ProxyUrlParams? = null

        /** A direct request is proxied without params in front of its url. */
        var isDirect = false

        /** Key under which the player's trace of this request is kept. */
        var statisticKey: String? = null

        /**
         * Recomputed on each read from the map picked for the current resolution; a null map gives
         * 720 only.
         */
        val supportVideoResolutionList : List<VideoResolution>
            get() = mapResolutions(DispatchControllerV2.pickVideoMap(videoDataBean, resolution))

        val allSupportVideoResolutionList: List<VideoResolution>
            get() = videoResolutionsOf(videoDataBean)

        internal fun build(): Request {
            return Request(this)
        }

        fun hasVideoData(): Boolean {
            return videoDataBean != null
        }

        /**
         * The copy is shallow: config, listener, trace holder, bean and proxy params are the same
         * objects, and flag is not copied, so it starts as false.
         */
        fun copy(): Builder {
            return Builder(sourceUrl, videoDataBean).apply {
                preloadConfig = this@Builder.preloadConfig
                source = this@Builder.source
                resolution = this@Builder.resolution
                enabled = this@Builder.enabled
                traceHolder = this@Builder.traceHolder
                videoDataString = this@Builder.videoDataString
                proxyParams = this@Builder.proxyParams
                isDirect = this@Builder.isDirect
                statisticKey = this@Builder.statisticKey
            }
        }

        /**
         * Changes this builder in place and returns it, so calls can be chained.
         */
        internal fun withResolution(videoResolution: VideoResolution): Builder {
            resolution = videoResolution
            return this
        }

        internal fun withConfig(config: PreloadConfig): Builder {
            this.preloadConfig = config
            return this
        }

        internal fun withStatisticRecorder(traceHolder: TraceHolder): Builder {
            this.traceHolder = traceHolder
            return this
        }

        @JvmName("applyVideoDataString")
        internal fun setVideoDataString(value: String?) {
            this.videoDataString = value
        }
    }

    /**
     * Because the builder is copied first, the new Request reads its own resolution lists and does
     * not share cached values with this one.
     */
    fun copy(): Request {
        return builder.copy().build()
    }
}
