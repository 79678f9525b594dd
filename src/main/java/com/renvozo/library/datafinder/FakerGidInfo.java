/*
 * Exposes the gid last stored by FakerGidReceiver as a TaskInfo: the id is that value, and the
 * status is 1 when it is non-empty, otherwise 0.
 */
package com.renvozo.library.datafinder;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import storage.listener.TaskInfo;

public final class FakerGidInfo implements TaskInfo {

    @Nullable
    @Override
    public String getId() {
        return FakerGidReceiver.gid;
    }

    @Override
    public int getStatus() {
        return TextUtils.isEmpty(FakerGidReceiver.gid) ? 0 : 1;
    }
}
