/*
 * Runnable posted by StatePlayer.prepare that, only from state 0, moves to state 1 and starts the
 * wrapped player's prepare; any other state ignores the request.
 */
package app.camera.video;

import app.camera.util2.CameraLog;

/**
 * @description: prepare event filling in
 */
public class PrepareTask implements Runnable
{
    public final StatePlayer owner;

    public PrepareTask(StatePlayer player)
    {
        owner = player;
    }

    @Override
    public void run()
    {
        if (CameraLog.isEnabled())
        {
            CameraLog.logVerbose(owner.tag, "prepare");
        }
        if (owner.state != 0)
        {
            return;
        }
        StatePlayer.changeStateAndDispatch(owner, 1);
        owner.player.prepare();
    }
}
