/*
 * Single static hook that asks RepeatingScheduler to schedule its retry work; it keeps no state.
 */
package com.renvozo.library.account.aq;

import app.scheduler.RepeatingScheduler;

public class WarmUp {
    public static void init() {
        RepeatingScheduler.scheduleRetry();
    }
}
