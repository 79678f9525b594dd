package com.renvozo.mtcpdownload.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.download.helper.DownloadHelper;

/**
 * The download bar of an advertised page: names the offered app and downloads its APK on a tap.
 */
public class MTCPDownloadButton extends AppCompatTextView {

    private String downloadUrl;

    public MTCPDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(String downloadUrl, String pkgName, int versionCode, String gameName) {
        this.downloadUrl = downloadUrl;
        setText(gameName);
    }

    public void setup(String downloadUrl, String pkgName, int versionCode, String gameName,
                      HashMap<String, String> extraMap, boolean silent) {
        setup(downloadUrl, pkgName, versionCode, gameName);
    }

    /** Starts the download on a tap while the page's fragment is shown. */
    public void bind(Fragment fragment) {
        setOnClickListener(v -> {
            if (fragment.isAdded() && downloadUrl != null) {
                DownloadHelper.downloadApk(downloadUrl);
            }
        });
    }
}
