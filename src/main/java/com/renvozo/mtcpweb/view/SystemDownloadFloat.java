/*
 * Shows a floating bar with the name, status text and progress of one download, identified by
 * downloadUrl. show stores the url and activity, registers this view as the DownloadHelper
 * callback and makes the bar visible. The callbacks then update the bar only for that url, each
 * with its own status string, and onSuccess hides it. onResume posts progressChecker after a
 * second to register again and resume the query, while stopUpdating and detaching remove it, and
 * detaching also calls DownloadHelper.release. A click retries, installs or asks to cancel,
 * depending on DownloadHelper's pending event.
 */
package com.renvozo.mtcpweb.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.mtcpweb.R;

import app.download.helper.DownloadCallback;
import app.download.helper.DownloadHelper;
import app.image.util.SdkLog;

import java.lang.ref.SoftReference;

public class SystemDownloadFloat extends FrameLayout implements View.OnClickListener, DownloadCallback {

    /**
     * Set only by show; until then it is null, and equals on it throws.
     */
    public String downloadUrl;
    public TextView apkNameText;
    public TextView commentsText;
    public ProgressBar progressBar;
    /**
     * Soft reference to the activity passed to show, needed for the cancel dialog; handleClick
     * checks that it is still held and not finishing.
     */
    public SoftReference<Activity> activityRef = null;

    /**
     * Re-registers this view with DownloadHelper and resumes the query for downloadUrl. When
     * resumeQuery returns false the bar hides. Posted by onResume, removed by stopUpdating and on
     * detach.
     */
    public Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            DownloadHelper.setCallback(SystemDownloadFloat.this);
            boolean success = DownloadHelper.resumeQuery(downloadUrl, false);
            if (!success) {
                setVisibility(View.GONE);
            }
        }
    };

    public SystemDownloadFloat(@NonNull Context context) {
        // Each constructor goes through initView, so the view fields are set, or left null, before
        // any callback.
        super(context);
        initView();
    }

    public SystemDownloadFloat(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SystemDownloadFloat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onPending(String url, int progress) {
        try {
            // Debug lines are built only when SdkLog.enabled, so no strings are joined otherwise.
            if (SdkLog.enabled) {
                SdkLog.debug("SystemDownloadFloat", "onDownloading() progress = " + progress + ",downloadUrl = " + url);
                SdkLog.debug("SystemDownloadFloat", "onDownloading() this = " + this + ",dlUrl:" + downloadUrl);
            }
            // Events for any other url are ignored. If show has not set downloadUrl yet, equals
            // throws and the catch drops the event.
            if (progressBar != null && downloadUrl.equals(url)) {
                progressBar.setProgress(progress);
            }
            if (commentsText != null && downloadUrl.equals(url)) {
                // The in-progress status string takes the progress value as its format argument.
                commentsText.setText(getResources().getString(R.string.webview_download_ing, progress));
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onRunning(String url, int progress) {
        try {
            if (SdkLog.enabled) {
                SdkLog.debug("SystemDownloadFloat", "onDownloadPaused() progress = " + progress + ",downloadUrl = " + url);
            }
            // Same url filter as onPending, but the text uses the pausing string.
            if (progressBar != null && downloadUrl.equals(url)) {
                progressBar.setProgress(progress);
            }
            if (commentsText != null && downloadUrl.equals(url)) {
                commentsText.setText(getResources().getString(R.string.webview_download_pausing, progress));
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onFinished(String url, String localPath) {
        try {
            if (SdkLog.enabled) {
                SdkLog.debug("SystemDownloadFloat", "onDownloadCompleted() this = " + this + ",downloadUrl = " + url);
            }
            if (commentsText != null && downloadUrl.equals(url)) {
                // Both views are forced to 100, whatever progress was last reported.
                commentsText.setText(getResources().getString(R.string.webview_download_succ, 100));
                SdkLog.debug("SystemDownloadFloat", "onDownloadCompleted() dlComments has updated ");
            }
            if (progressBar != null && downloadUrl.equals(url)) {
                progressBar.setProgress(100);
                SdkLog.debug("SystemDownloadFloat", "onDownloadCompleted() dlComments has updated ");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onSuccess(String url) {
        if (SdkLog.enabled) {
            SdkLog.debug("SystemDownloadFloat", "onFileDeleted() ,downloadUrl = " + url + "\n,this.dlUrl = " + downloadUrl);
        }
        // No try/catch here, so a null downloadUrl throws to the caller; otherwise a visible bar
        // hides when its url matches.
        if (downloadUrl.equals(url) && getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(String url) {
        // Only logs; the bar keeps its last text and progress.
        if (SdkLog.enabled) {
            SdkLog.debug("SystemDownloadFloat", "onDownloadReady() ,downloadUrl = " + url);
        }
    }

    @Override
    public void onProgress(String url, int progress) {
        try {
            if (SdkLog.enabled) {
                SdkLog.debug("SystemDownloadFloat", "onDownloadFailed() progress = " + progress + ",downloadUrl = " + url);
            }
            // Shows the failed-retry string with the reported progress.
            if (progressBar != null && downloadUrl.equals(url)) {
                progressBar.setProgress(progress);
            }
            if (commentsText != null && downloadUrl.equals(url)) {
                commentsText.setText(getResources().getString(R.string.webview_download_failed_retry, progress));
            }
        } catch (Throwable ignored) {
        }
    }

    public final void initView() {
        try {
            // With attachToRoot true, inflate returns this view, so the lookups search its
            // children.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.web_system_dl_float, this, true);
            apkNameText = view.findViewById(R.id.dl_apk_name);
            commentsText = view.findViewById(R.id.dl_comments);
            progressBar = view.findViewById(R.id.dl_progress);
            // The whole bar is the click target, routed through onClick to handleClick.
            setOnClickListener(this);

        } catch (Throwable throwable) {
            if (SdkLog.enabled) {
                SdkLog.error("SystemDownloadFloat", "initView() ,err  ", throwable);
            }
        }
    }

    public void show(String url, String apkName, Activity activity) {
        // Rejected calls change nothing, leaving any earlier url and registration in place.
        if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Stored first so that the onPending call below passes its url check.
            this.downloadUrl = url;
            activityRef = new SoftReference<>(activity);
            if (apkNameText != null && !TextUtils.isEmpty(apkName)) {
                apkNameText.setText(apkName);
            }
            DownloadHelper.setCallback(this);
            // Resets the bar to 0 with the in-progress text before it becomes visible.
            onPending(url, 0);
            setVisibility(VISIBLE);
        } catch (Throwable ignored) {
        }
    }

    public void stopUpdating() {
        // Removes only the pending check; this view stays registered with DownloadHelper.
        removeCallbacks(progressChecker);
    }

    public void onResume() {
        if (SdkLog.enabled) {
            SdkLog.debug("SystemDownloadFloat", "onResume() called.getVisibility() = " + getVisibility() + "," + this);
        }
        // A hidden bar schedules no check; a visible one waits 1000 ms before progressChecker
        // runs.
        if (getVisibility() == View.VISIBLE) {
            postDelayed(progressChecker, 1000);
        }
    }

    public final void handleClick() {
        // A dialog needs a live activity, so the click is ignored once the activity is gone or
        // finishing.
        if (getContext() == null || activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            if (SdkLog.enabled) {
                SdkLog.debug("SystemDownloadFloat", "resureCancelOrNot ,context not valide .getContext() = " + getContext() + ",mActivity:" + (activityRef == null || activityRef
                        .get() == null) + ",mActivity.get().isFinishing():" + (activityRef == null || activityRef
                        .get() == null ? "null" : activityRef.get().isFinishing()));
            }
            return;
        }
        // Only a pending event whose url matches downloadUrl picks retry or install; no event,
        // another url or any other type opens the cancel dialog.
        try {
            //状态3：下载失败
            if (DownloadHelper.getPendingEvent() != null && DownloadHelper.getPendingEvent().type == 3
                    && !TextUtils.isEmpty(downloadUrl) && downloadUrl.equals(DownloadHelper.getPendingEvent().url)) {
                if (SdkLog.enabled) {
                    SdkLog.debug("SystemDownloadFloat", "download has failed,will restart.");
                }
                // Restarts the download for the same url.
                DownloadHelper.downloadApk(downloadUrl);
            //状态4：下载完成
            } else if (DownloadHelper.getPendingEvent() != null && DownloadHelper.getPendingEvent().type == 4 && !TextUtils.isEmpty(downloadUrl) && downloadUrl.equals(DownloadHelper.getPendingEvent().url)) {
                if (SdkLog.enabled) {
                    SdkLog.debug("SystemDownloadFloat", "download has complete,will install.");
                }
                // Asks DownloadHelper to install the finished file for this url.
                DownloadHelper.installByUrl(downloadUrl);
            } else {
                // Not cancelable, so the user must choose; the negative button only closes, and
                // the positive one cancels the download and hides the bar.
                new AlertDialog.Builder(activityRef.get()).setMessage(R.string.web_sys_dl_cancel).setCancelable(false).setNegativeButton(R.string.web_cancel, null).setPositiveButton(R.string.web_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (SdkLog.enabled) {
                            SdkLog.debug("SystemDownloadFloat", "resureCancelOrNot() user sure");
                        }

                        // downloadUrl is read when the button is pressed, so a later show can
                        // change which download is cancelled.
                        if (TextUtils.isEmpty(downloadUrl)) {
                            return;
                        }
                        DownloadHelper.cancelDownload(downloadUrl);
                        SystemDownloadFloat.this.setVisibility(View.GONE);
                    }
                }).create().show();
            }

        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SdkLog.enabled) {
            SdkLog.debug("SystemDownloadFloat", "onAttachedToWindow() called.");
        }
    }

    @Override
    public void onClick(View v) {
        handleClick();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (SdkLog.enabled) {
            SdkLog.debug("SystemDownloadFloat", "onDetachedFromWindow() called.");
        }
        // Stops the pending check before releasing DownloadHelper; show and progressChecker both
        // call setCallback, so a reattached bar can register again through either.
        removeCallbacks(progressChecker);
        DownloadHelper.release();
    }
}
