/*
 * Reads both codec names straight from the public settings object, so edits to it show up
 * immediately.
 */
package app.cache.config;

public class DefaultDecodeConfig implements DecodeConfig {
    public DecodeSettings settings = new DecodeSettings();

    @Override

    public String getH264HardCodec() {
        return settings.h264HardCodec;
    }

    @Override
    public String getH265HardCodec() {
        return settings.h265HardCodec;
    }
}
