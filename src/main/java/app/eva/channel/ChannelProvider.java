package app.eva.channel;

import androidx.annotation.Nullable;

public interface ChannelProvider {
    /**
     * Gets channel.
     *
     * @return the channel
     */
    @Nullable
    String getChannel();
}
