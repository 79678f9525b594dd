package com.renvozo.library.appcia.crash.bean

/** A crash of the crash collector itself, reported as "appcia_self_crash". */
class MTCIACrashBean {
    var cia_version: String = ""
    var crash_reson: String = ""
}
