/*
 * Builds a fixed list of four SessionInfo entries labelled r1 to r4, each pairing an integer with
 * a millisecond threshold converted to nanoseconds.
 */
package com.renvozo.library.media.camera.statistics.stuck;

import app.camera.session.SessionInfo;
import render.util.TimeUtil;

import java.util.ArrayList;

public final class StuckRules extends ArrayList<SessionInfo> {
    public StuckRules() {
        add(new SessionInfo(1, TimeUtil.msToNanos(80), "r1"));
        add(new SessionInfo(1, TimeUtil.msToNanos(200), "r2"));
        add(new SessionInfo(1, TimeUtil.msToNanos(500), "r3"));
        add(new SessionInfo(4, TimeUtil.msToNanos(50), "r4"));
    }
}
