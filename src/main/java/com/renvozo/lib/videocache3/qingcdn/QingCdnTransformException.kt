package com.renvozo.lib.videocache3.qingcdn

/** A play url could not be turned into its peer-CDN url. */
class QingCdnTransformException(message: String) : Exception(message)
