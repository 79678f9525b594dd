/*
 * Receives the prepare and prepared stages, each with the MediaPlayerSelector involved.
 */
package app.player.listener;

import com.renvozo.meipaimv.mediaplayer.controller.MediaPlayerSelector;

public interface PrepareListener {
    void onPrepare(final MediaPlayerSelector selector);

    void onPrepared(final MediaPlayerSelector selector);
}
