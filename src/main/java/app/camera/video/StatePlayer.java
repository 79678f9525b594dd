/*
 * Wraps a MediaVideoPlayer: prepare, play, stop and release are posted to one handler and checked
 * against an integer state before reaching the player. changeStateAndDispatch records each new
 * state and, through the VideoSourceManager observer, turns it into graph events. State 2 sizes
 * the texture and starts playback, 3 announces play once per run, 4 and 5 announce pause and stop,
 * and 6 may restart playback. State -1, set on a player error, blocks later dispatched changes
 * until release writes 0.
 */
package app.camera.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import graph.nodes.ServerAwareNode;
import app.camera.lib.media.core.graph.nodes.TaskListener;
import app.camera.lib.media.core.graph.nodes.base.GraphNode;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.Objects;

/**
 * @description: 万一实现的播放器没有触发状态事件，则由此类补齐事件
 */
@RequiresApi(16)
public class StatePlayer implements VideoPlayer
{
    /**
     * hashCode keeps log lines of different instances apart.
     */
    public final String tag = "StatePlayer:" + hashCode();
    public volatile int state;
    public volatile VideoPlayer player;
    public PlaybackObserver listener;
    public Handler handler;

    /**
     * One ListenerAdapter receives the wrapped player's state, frame and error callbacks, so
     * player errors flow into changeStateAndDispatch as state -1.
     */
    public StatePlayer(Context context, Handler handler)
    {
        player = new MediaVideoPlayer(context);
        ListenerAdapter adapter = new ListenerAdapter();
        player.setStateListener(adapter);
        player.setFrameListener(adapter);
        player.setErrorListener(adapter);
        this.handler = handler;
    }

    @Override
    public void setSource(MediaSource source)
    {
        player.setSource(source);
    }

    @Override
    public MediaSource getSource()
    {
        return player.getSource();
    }

    @Override
    public void setSurface(Surface surface)
    {
        player.setSurface(surface);
    }

    @Override
    public void setMuted(boolean muted)
    {
        player.setMuted(muted);
    }

    @Override
    public void setFrameListener(FrameListener listener)
    {

    }

    @Override
    public void setStateListener(StateListener listener)
    {

    }

    @Override
    public int getVideoWidth()
    {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight()
    {
        return player.getVideoHeight();
    }

    @Override
    public void setErrorListener(ErrorListener listener)
    {
        player.setErrorListener(listener);
    }

    @Override
    public void setTimeListener(TimeListener listener)
    {
        player.setTimeListener(listener);
    }

    @Override
    public void prepare()
    {
        PrepareTask task = new PrepareTask(this);
        handler.post(task);
    }

    @Override
    public void play()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose(tag, "play");
                }
                int state = StatePlayer.this.state;
                // play is accepted only from states 2, 4, 5 and 6. In 0, 1, 3 or -1 the request is
                // dropped, so a second play while already at 3 does nothing.
                if (!(state == 2 || state == 4 || state == 5 || state == 6))
                {
                    return;
                }
                player.play();
                changeStateAndDispatch(StatePlayer.this, 3);
            }
        };
        handler.post(task);
    }

    @Override
    public void release()
    {
        ReleaseTask task = new ReleaseTask(this);
        handler.post(task);
    }

    @Override
    public void stop()
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose(tag, "stop");
                }
                // Only states 3 and 4 can be stopped; stopping ends in state 5, from which play
                // may restart.
                if (!isPlayingOrPaused(StatePlayer.this))
                {
                    return;
                }
                player.stop();
                changeStateAndDispatch(StatePlayer.this, 5);
            }
        };
        handler.post(task);
    }

    public static void changeStateAndDispatch(StatePlayer wrapper, final int targetState)
    {
        Looper looper = wrapper.handler.getLooper();
        // state changes are only applied on the handler's thread
        if (looper != Looper.myLooper())
        {
            // Off the handler thread the change is reposted unchanged, so state is written and
            // events are dispatched in the handler's order.
            StateChangeTask task = new StateChangeTask(wrapper, targetState);
            wrapper.handler.post(task);
            return;
        }
        PlaybackObserver listener = wrapper.listener;
        final int preState = wrapper.state;
        // -1 is sticky here: after an error, no transition, not even to -1 again, is applied or
        // dispatched.
        if (preState == -1)
        {
            return;
        }
        wrapper.state = targetState;
        if (CameraLog.isEnabled())
        {
            CameraLog.logVerbose(wrapper.tag, "changeStateAndDispatcher preState:" + preState + " targetState:" + targetState);
        }
        // Without an observer the state is still updated; only the event dispatch is skipped.
        if (listener == null)
        {
            return;
        }

        // The observer must be a VideoSourceManager.StateObserver. Events are dropped when its
        // manager now holds another player, so a replaced player cannot drive the graph.
        VideoSourceManager.StateObserver lis = (VideoSourceManager.StateObserver) listener;
        if (lis.manager.player != wrapper)
        {
            return;
        }

        ServerAwareNode provider;
        ArrayList<GraphNode> nodes;
        switch (targetState)
        {
            case 2:
                int width = wrapper.getVideoWidth();
                int height = wrapper.getVideoHeight();
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose("VideoSourceManager", "video w-h:" + width + ":" + height);
                }
                // Size is scaled by textureScale and rounded almost upward. For example, 1001 wide
                // at scale 0.5 gives 500.5 + 0.49 = 500.99, which rounds to 501, while an exact
                // 640.0 gives 640.49, which rounds to 640.
                width = Math.round(width * lis.manager.textureScale + 0.49f);
                height = Math.round(height * lis.manager.textureScale + 0.49f);
                MockTextureProcessor imp = (MockTextureProcessor) lis.manager.host;
                Objects.requireNonNull(imp);
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose("VideoMockInputTextureProcessor", "setTextureSize w-h:" + width + ":" + height);
                }
                // The size is applied on the engine thread. If the engine is unavailable the
                // action is dropped, while playback still starts below because state is now 2.
                imp.postAction(new TextureSizeAction(imp, "setTextureSize", width, height));
                wrapper.play();
                break;
            case 4:
                // Clearing handled lets the next move to 3 announce play again after a pause.
                lis.handled = false;
                provider = lis.manager;
                wrapper.getSource();
                nodes = provider.getServer().getNodes();
                for (int i = 0, m = nodes.size(); i < m; i++)
                {
                    if (nodes.get(i) instanceof TaskListener)
                    {
                        ((TaskListener) nodes.get(i)).onVideoPause();
                    }
                }
                break;
            case 3:
                // handled makes onVideoPlay fire once per run of playback, even if state 3 is set
                // repeatedly.
                if (!lis.handled)
                {
                    provider = lis.manager;
                    wrapper.getSource();
                    nodes = provider.getServer().getNodes();
                    for (int i = 0, m = nodes.size(); i < m; i++)
                    {
                        if (nodes.get(i) instanceof TaskListener)
                        {
                            ((TaskListener) nodes.get(i)).onVideoPlay();
                        }
                    }
                    lis.handled = true;
                }
                break;
            case 6:
                // State 6 restarts playback only while the manager is enabled and not stopping,
                // and only on a device that DeviceChecker lists as blocked.
                if (!lis.manager.stopping && lis.manager.enabled && !DeviceChecker.isSupportedDevice())
                {
                    wrapper.play();
                }
                break;
            case 5:
                // Reset so a later replay announces play again; every TaskListener node is told
                // playback stopped.
                lis.handled = false;
                if (CameraLog.isEnabled())
                {
                    CameraLog.logVerbose("VideoSourceManager", "clearTextureCache");
                }
                provider = lis.manager;
                wrapper.getSource();
                nodes = provider.getServer().getNodes();
                for (int i = 0, m = nodes.size(); i < m; i++)
                {
                    if (nodes.get(i) instanceof TaskListener)
                    {
                        ((TaskListener) nodes.get(i)).onVideoStop();
                    }
                }
                break;
        }
    }

    public static boolean isPlayingOrPaused(StatePlayer player)
    {
        return player.state == 4 || player.state == 3;
    }

    public class ListenerAdapter implements FrameListener, StateListener, ErrorListener
    {
        @Override
        public boolean onError(VideoPlayer pl, int what, int va, String msg)
        {
            StatePlayer mockPlayer = StatePlayer.this;
            // Any player error moves to -1, after which changeStateAndDispatch ignores further
            // transitions until ReleaseTask writes 0.
            changeStateAndDispatch(mockPlayer, -1);
            return false;
        }
    }
}
