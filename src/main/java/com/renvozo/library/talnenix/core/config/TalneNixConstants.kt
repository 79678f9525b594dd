package com.renvozo.library.talnenix.core.config

object TalneNixConstants {

    /** The pay channel that the own (non-Google) platform launches. */
    enum class OwnPayPlatform {
        ALI, WECHAT
    }
}
