package app.eva.channel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class MapChannelInfo extends BaseChannelInfo {

    public final Map<String, Object> config;
    public final String channel;

    /**
     * Instantiates a new Map channel info.
     *
     * @param config the config map
     */
    public MapChannelInfo(@NonNull Map<String, Object> config) {
        this.config = config;
        channel = (String) config.get("channel");
    }

    @Nullable
    @Override
    public String getChannel() {
        return channel;
    }
}
