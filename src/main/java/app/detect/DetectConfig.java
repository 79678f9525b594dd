package app.detect;

/**
 * One frame's detection output: the size and rotation of the detected image and the result
 * object (MultiDetector.ResultExtras for the node detectors).
 */
public class DetectConfig {

    public Object result;
    public int width;
    public int height;
    public int rotation;
}
