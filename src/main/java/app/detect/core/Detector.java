/*
 * Runs detection on one FrameInfo2 and reports capability flags as an int.
 */
package app.detect.core;

import app.detect.DetectConfig;
import g.p.g.p.t.buffer.state.FrameInfo2;

public interface Detector {

    DetectConfig detect(FrameInfo2 frame);

    int getFlags();
}
