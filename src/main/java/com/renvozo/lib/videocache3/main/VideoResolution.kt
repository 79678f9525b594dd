package com.renvozo.lib.videocache3.main

/** The renditions a video url can come in; 720p is played when present. */
enum class VideoResolution(val size: Int) {
    VIDEO_720(720), VIDEO_1080(1080)
}
