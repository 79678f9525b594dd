package com.renvozo.library.appcia.crash.bean

/** The "appcia_hprof_report" event: the crash's log id, its time and the uploaded dump's URL. */
class MtCropHprofInfoBean(
    var key: String,
    var time: Long,
    var content: String
)
