/*
 * Decides whether to show a download guide image before the caller continues, and tracks when to
 * check again. requestShowGuide fetches the guide through HttpClientUtils and passes the
 * Gson-parsed GuideResponse to handleResponse. handleResponse stores the next check time and
 * preloads the image against a one-second timer; a successful preload shows DownloadGuideFragment.
 * The caller's OnConfirmListener carries the flow onward: the no-guide paths call it directly, and
 * the success path hands it to the fragment. Stored expiry times drive needShowGuide and
 * needShowGrant, and postponeExpireTime and setGrantTipExpire push those times forward.
 */
package com.renvozo.mtcpdownload.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.renvozo.mtcpdownload.R;
import com.renvozo.mtcpdownload.entity.GuideResponse;
import com.renvozo.mtcpdownload.ui.callback.OnConfirmListener;
import com.renvozo.mtcpdownload.util.ContextUtils;
import com.renvozo.mtcpdownload.util.HttpClientUtils;
import com.renvozo.mtcpdownload.util.PreferenceUtils;
import com.renvozo.mtcpdownload.util.ProgressDialogUtil;
import com.renvozo.mtcpdownload.util.ResourceUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

public class DownloadGuideManager {
    private static final String KEY_GUIDE_EXPIRE = "key_expire_time";
    private static final String KEY_GRANT_TIP_EXPIRE = "key_grant_tip_expire";
    /**
     * Static handles to the flags of the most recent preload; each preload replaces them, while
     * the timer and the Glide listener use their own captured copies.
     */
    private static AtomicBoolean timeout;
    private static AtomicBoolean ready;

    /**
     * Runs on the OkHttp callback thread, so the no-guide paths call the listener off the main
     * thread; all view work is posted through runOnUiThread.
     */
    private static void handleResponse(final FragmentActivity activity, final String pkgName, GuideResponse response, final OnConfirmListener confirmListener) {
        // A null response, a code other than the expected success string, or missing data counts
        // as no guide: the next check is postponed by two minutes and the flow continues at once.
        if (response == null
            || !"100000".equals(response.getCode())
            || response.getData() == null) {
            postponeExpireTime(activity);
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            return;
        }
        // The server value is in seconds, and the 1000L multiplier keeps the product in long
        // milliseconds. Zero, or a time already past, would make needShowGuide true again
        // immediately, so those cases use the two-minute postponement instead.
        long nextExpireTime = response.getData().getExpire_time() * 1000L;
        if (nextExpireTime == 0
            || nextExpireTime <= System.currentTimeMillis()) {
            postponeExpireTime(activity);
        } else {
            PreferenceUtils.setPrefLong(activity, KEY_GUIDE_EXPIRE, nextExpireTime);
        }

        final String imgUrl = response.getData().getPic();
        // The expiry was stored before this check, so an empty picture still suppresses the guide
        // until that time while the flow continues.
        if (TextUtils.isEmpty(imgUrl)) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtil.showProgressDlg(activity, ResourceUtils.getString(activity, R.string.dl_tip_preload));
                System.currentTimeMillis();
                // The preload races a one-second timer. Whichever side runs first sets its flag
                // (timeout or ready), and the other side sees that flag and returns without
                // closing the dialog or calling the listener a second time.
                final AtomicBoolean timeout = DownloadGuideManager.timeout = new AtomicBoolean();
                final AtomicBoolean ready = DownloadGuideManager.ready = new AtomicBoolean();
                // Created inside runOnUiThread, so it uses the main thread's looper and the timer
                // runs on the main thread.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Example: if the image has not arrived 1000 ms after posting, this runs,
                        // marks the timeout, closes the progress dialog, postpones by two minutes
                        // and continues without the guide; a Glide result that arrives later sees
                        // the timeout and does nothing.
                        if (!ContextUtils.isContextValid(activity)) {
                            return;
                        }
                        if (ready.get()) {
                            return;
                        }
                        //计时任务，判断是否超时
                        timeout.set(true);
                        ProgressDialogUtil.dismissProgressDlg();
                        postponeExpireTime(activity);
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                };
                Glide.with(activity).load(imgUrl)
                        .E0(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Removing the timer first stops it from firing after this result;
                                // the timeout check below covers the case where it has already
                                // fired.
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                if (!ContextUtils.isContextValid(activity)) {
                                    return false;
                                }
                                if (timeout.get()) {
                                    return false;
                                }
                                // A failed load ends like a bad response: postpone the next check
                                // and continue without showing anything.
                                ready.set(true);
                                ProgressDialogUtil.dismissProgressDlg();
                                postponeExpireTime(activity);
                                if (confirmListener != null) {
                                    confirmListener.onConfirm();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                                if (!ContextUtils.isContextValid(activity)) {
                                    return false;
                                }
                                if (timeout.get()) {
                                    return false;
                                }
                                ready.set(true);
                                ProgressDialogUtil.dismissProgressDlg();
                                // The fragment now owns the listener and calls it when OK is
                                // pressed; it is made non-cancelable so that Back cannot close it
                                // without that call.
                                DownloadGuideFragment guideFragment = DownloadGuideFragment.newInstance(pkgName, imgUrl);
                                guideFragment.setOnConfirmListener(confirmListener);
                                guideFragment.setCancelable(false);
                                guideFragment.show(activity.getSupportFragmentManager(), DownloadGuideFragment.class.getSimpleName());
                                // Returning false lets Glide go on with its normal handling of the
                                // result.
                                return false;
                            }
                        }).M0();
                // Posted after the load starts, so the 1000 ms window is measured from this point.
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    /**
     * The stored default of 0 makes the first check true; after setGrantTipExpire it stays false
     * for seven days.
     */
    public static boolean needShowGrant(Context context) {
        long next = PreferenceUtils.getPrefLong(context, KEY_GRANT_TIP_EXPIRE, 0);
        return System.currentTimeMillis() > next;
    }

    /**
     * True when no expiry is stored or the stored one has passed; for example, a postponement
     * stored at time T keeps this false until T + 120000 ms.
     */
    public static boolean needShowGuide(@NonNull Context context) {
        long nextExpireTime = PreferenceUtils.getPrefLong(context, KEY_GUIDE_EXPIRE, 0);
        return System.currentTimeMillis() > nextExpireTime;
    }

    /**
     * 跳转到系统无障碍设置
     */
    public static void openAccessibleSetting(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK; an activity context opens the settings screen in its own
            // task. Any failure, such as no screen handling the intent, is only logged.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void postponeExpireTime(Context context) {
        // Skipped when the context is no longer valid, so a closed activity leaves the stored
        // expiry unchanged.
        if (!ContextUtils.isContextValid(context)) {
            return;
        }
        PreferenceUtils.setPrefLong(context, KEY_GUIDE_EXPIRE, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2));
    }

    /**
     * Shows the verifying progress dialog; the HTTP outcome then decides between continuing at
     * once and going to handleResponse, and the progress dialog is dismissed before either.
     */
    public static void requestShowGuide(@NonNull final FragmentActivity activity, final String pkgName, final OnConfirmListener confirmListener) {
        ProgressDialogUtil.showProgressDlg(activity, ResourceUtils.getString(activity, R.string.dl_tip_verifying));
        HttpClientUtils.request(activity, new HttpClientUtils.RequestCallback() {
            @Override
            public void onFailure(IOException e) {
                // A closed activity ends the flow here, with no dismissal and no listener call.
                if (!ContextUtils.isContextValid(activity)) {
                    return;
                }
                ProgressDialogUtil.dismissProgressDlg();
                postponeExpireTime(activity);
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!ContextUtils.isContextValid(activity)) {
                    return;
                }

                ProgressDialogUtil.dismissProgressDlg();
                try {
                    // A non-null response.e() leads to Gson parsing and handleResponse, which
                    // takes over calling the listener. A null one postpones the next check and
                    // falls through to the listener below. A parse error is logged and also falls
                    // through, without postponing.
                    if (response.e() != null) {
                        StringBuffer sb = new StringBuffer(response.e().H());
                        GuideResponse guideResponse = new Gson().fromJson(sb.toString(), GuideResponse.class);
                        handleResponse(activity, pkgName, guideResponse, confirmListener);
                        response.e().close();
                        return;
                    }
                    postponeExpireTime(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public static void setGrantTipExpire(Context context) {
        PreferenceUtils.setPrefLong(context, KEY_GRANT_TIP_EXPIRE, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7));
    }
}
