/*
 * Runnable that replays a requested state change through changeStateAndDispatch on the handler's
 * thread, to which it was posted because the request came from another thread.
 */
package app.camera.video;

/**
 * @description: state switch event filling in
 */
public class StateChangeTask implements Runnable
{
    public final int state;
    public final StatePlayer player;

    public StateChangeTask(StatePlayer player, int state)
    {
        this.player = player;
        this.state = state;
    }

    @Override
    public void run()
    {
        StatePlayer.changeStateAndDispatch(this.player, state);
    }
}
