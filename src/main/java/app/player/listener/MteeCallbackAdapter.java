/*
 * Contract for supplying a Listener config and PlayerOptions, both annotated never to be null.
 */
package app.player.listener;

import androidx.annotation.NonNull;

import app.cache.callback.Listener;
import app.player.option.PlayerOptions;

public interface MteeCallbackAdapter {

    @NonNull
    Listener getPlayerConfig();

    @NonNull
    PlayerOptions getPlayerOptions();
}
