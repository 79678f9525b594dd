package com.renvozo.mtcpdownload.statistics;

import android.content.Context;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;

/**
 * Reports the download SDK's events through the analytics SDK.
 */
public final class StatisticsHelper {
    private StatisticsHelper() {
    }

    /** The download guide's picture was confirmed, for the app {@code pkgName}. */
    public static void trackToastPicClick(Context context, String pkgName, String imgUrl) {
        Teemo.trackEventSimple("download_guide_pic_click",
                new EventRecord.EventParam("package_name", pkgName == null ? "" : pkgName),
                new EventRecord.EventParam("pic_url", imgUrl == null ? "" : imgUrl));
    }
}
