/*
 * Dispatches a single start on a target: a MediaPlayer is prepared asynchronously, a MediaCodec is
 * started, an array holding a Context first runs its second element with that context, any other
 * array goes to PendingCalls.run, and other objects are ignored. The static started flag lets only
 * the first call act.
 */
package com.renvozo.library.account.aq.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaPlayer;

import sdk.account.library.core.runtime.scheduler.ContextTasks;
import app.scheduler.PendingCalls;

public class MediaStarter {
    /**
     * Set before dispatch, so a first call that throws or hits the ignored case still blocks every
     * later call.
     */
    public static boolean started = false;

    public static void start2(Object target) {
        if (started) {
            return;
        }
        started = true;
        if (target instanceof MediaPlayer) {
            ((MediaPlayer) target).prepareAsync();
        } else {
            // Arrays need at least one element; in the Context case element 1 must be a Runnable,
            // or the cast throws.
            if (target instanceof Object[]) {
                if (((Object[]) target)[0] instanceof MediaCodec) {
                    // An array whose first element is a MediaCodec is unwrapped and falls through
                    // to start below.
                    target = ((Object[]) target)[0];
                } else if (((Object[]) target)[0] instanceof Context) {
                    ContextTasks.runWithContext((Context) ((Object[]) target)[0], (Runnable) ((Object[]) target)[1]);
                    return;
                } else {
                    PendingCalls.run((Object[]) target);
                    return;
                }
            } else if (!(target instanceof MediaCodec)) {
                return;
            }
            ((MediaCodec) target).start();
        }
    }
}
