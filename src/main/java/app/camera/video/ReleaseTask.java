/*
 * Runnable posted by StatePlayer.release that stops and releases the wrapped player. It then
 * writes state 0 directly, so no listener is notified and even error state -1 is cleared.
 */
package app.camera.video;

import app.camera.util2.CameraLog;

/**
 * @description: release event filling in
 */
public class ReleaseTask implements Runnable
{

    public final StatePlayer owner;

    public ReleaseTask(StatePlayer player)
    {
        owner = player;
    }

    @Override
    public void run()
    {
        if (CameraLog.isEnabled())
        {
            CameraLog.logVerbose(owner.tag, "release");
        }
        owner.player.stop();
        owner.player.release();
        owner.state = 0;
    }
}
