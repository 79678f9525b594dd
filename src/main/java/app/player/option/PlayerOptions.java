/*
 * Collects native player options into per-category maps and pushes them onto an MTMediaPlayer.
 * Builder accumulates long and string options keyed by an integer category. build() fills in
 * defaults and derived values (frame minimum, hardware decoding flags, timeout) and hands the same
 * maps to a PlayerOptions, reusing the instance cached in playerOptions on later builds.
 * applyOptions then walks every category and calls setOption for each name: string options first,
 * then long options converted to text, and finally the skip-mode rate.
 */
package app.player.option;

import androidx.collection.SparseArrayCompat;

import com.renvozo.mtplayer.MTMediaPlayer;

import app.player.progress.PlayerFlags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PlayerOptions {

    /**
     * Category-to-name/value maps. build() assigns the builder's own maps, not copies, so later
     * builder puts show up here; they stay null for an instance made only through the constructor.
     */
    public SparseArrayCompat<HashMap<String, Long>> longOptions;
    public SparseArrayCompat<HashMap<String, String>> stringOptions;
    /**
     * Builder that produced these options; read for the hardware decoding flag and the skip-mode
     * rate.
     */
    public final Builder builder;

    public PlayerOptions(Builder builder) {
        this.builder = builder;
    }

    /**
     * Does nothing if either argument is null; otherwise both option maps must already be set,
     * normally by build(). For example, category 4 "min-frames" 300 becomes setOption(4,
     * "min-frames", "300").
     */
    public static void applyOptions(final MTMediaPlayer mediaPlayer, final PlayerOptions options) {
        if (mediaPlayer != null && options != null) {
            int len = options.stringOptions.size();
            for (int i = 0; i < len; i++) {
                int key = options.stringOptions.keyAt(i);
                HashMap<String, String> option = options.stringOptions.get(key);
                // Null or empty category maps are skipped.
                if (option != null && !option.isEmpty()) {
                    Iterator<Map.Entry<String, String>> intr = option.entrySet().iterator();

                    while (intr.hasNext()) {
                        Map.Entry<String, String> entry = intr.next();
                        // A null value is sent as the text "null" by String.valueOf.
                        mediaPlayer.setOption(key, entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }

            // Long options go after string options, so a name present in both for one category has
            // its long value applied second.
            len = options.longOptions.size();
            for (int i = 0; i < len; i++) {
                int key = options.longOptions.keyAt(i);
                HashMap<String, Long> option = options.longOptions.get(key);
                if (option != null && !option.isEmpty()) {
                    Iterator longIter = option.entrySet().iterator();

                    while (longIter.hasNext()) {
                        Map.Entry<String, Long> entry = (Map.Entry<String, Long>) longIter.next();
                        mediaPlayer.setOption(key, entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            if (options.builder != null) {
                float rate = options.builder.getSkipModeRate();
                // -1 is the default, so the rate is only passed on when set above it.
                if (rate > -1f) {
                    mediaPlayer.setSkipModeRate(rate);
                }
            }
        }
    }

    /**
     * True only when a builder exists and its hardwareDecode flag is set.
     */
    public boolean isEnabled() {
        return this.builder != null && Builder.isHardwareDecodeEnabled(builder);
    }

    public Builder getBuilder() {
        return this.builder;
    }

    public final void setLongOptions(final SparseArrayCompat<HashMap<String, Long>> opt) {
        this.longOptions = opt;
    }

    public final void setStringOptions(final SparseArrayCompat<HashMap<String, String>> opt) {
        this.stringOptions = opt;
    }

    /**
     * Mutable settings with defaults; the public fields can be changed directly before build().
     * Most settings land in category 4, while timeout and fpsprobesize go to category 1.
     */
    public static class Builder {
        public boolean exactSeek = false;
        public boolean audioRateTimescale = false;
        public boolean nonAutoPlayMode = false;
        public boolean hardwareDecode = false;
        public boolean realtimeStream = false;
        /**
         * Written as max-buffer-size in category 4 by build().
         */
        public long maxBufferSize = 8388608L;
        /**
         * Values under 50 are reset to 300 by build().
         */
        public long minFrames = 300L;
        /**
         * Raised to minTimeout when lower, then sent multiplied by 1000; zero or less skips the
         * timeout option entirely.
         */
        public long timeout = 20000L;
        /**
         * -1 means unset; applyOptions forwards only values greater than -1.
         */
        public float skipModeRate = -1f;
        public long minTimeout = 10000L;
        public final SparseArrayCompat<HashMap<String, String>> stringOptions = new SparseArrayCompat();
        public final SparseArrayCompat<HashMap<String, Long>> longOptions = new SparseArrayCompat();
        /**
         * Cached result: the first build() creates it, and later calls refill and return the same
         * object.
         */
        public PlayerOptions playerOptions;

        public Builder() {
        }

        public float getSkipModeRate() {
            return this.skipModeRate;
        }

        public Builder setHardwareDecode(boolean value) {
            this.hardwareDecode = value;
            return this;
        }

        /**
         * Null names are ignored; any other name goes into category 4, replacing an earlier value
         * of the same name.
         */
        public Builder addLongOption(String name, long value) {
            if (name == null) {
                return this;
            } else {
                this.putLongOption(4, name, value);
                return this;
            }
        }

        public PlayerOptions build() {
            boolean hardDecoder = this.hardwareDecode;
            // The category 4 map is created up front so the presence checks below can read values
            // set earlier through addLongOption.
            Integer category = Integer.valueOf(4);
            HashMap<String, Long> playerSetting = (HashMap) this.longOptions.get(category);
            if (playerSetting == null) {
                playerSetting = new HashMap();
                this.longOptions.put(category, playerSetting);
            }

            // For example, minFrames 20 becomes 300 while 50 stays; the field itself changes, so
            // the reset persists across builds.
            if (minFrames < 50) {
                minFrames = 300;
            }
            // These writes overwrite any caller value of the same name in category 4; booleans are
            // stored as 1 or 0.
            this.putLongOption(category, "min-frames", minFrames);
            this.putLongOption(category, "exact-seek", this.exactSeek ? 1L : 0L);
            this.putLongOption(category, "max-buffer-size", this.maxBufferSize);
            this.putLongOption(category, "audio-rate-timescale", this.audioRateTimescale ? 1L : 0L);
            this.putLongOption(category, "non-auto-play-mode", this.nonAutoPlayMode ? 1L : 0L);
            // The only string option build() adds.
            this.putStringOption(category, "tcp-http-info", "1");

            if (realtimeStream) {
                putLongOption(category, "realtime-stream", 1L);
                // Realtime streaming also writes to category 1, separate from the category 4
                // settings.
                putLongOption(1, "fpsprobesize", 0L);
            }

            // Always written, replacing any value a caller set.
            this.putLongOption(category, "decoder-config-flags", 3L);

            // 已设置的值优先，否则使用默认值
            if (playerSetting.containsKey("buffering-check-per-ms")) {
                // playerSetting is the same map putLongOption writes to, so this branch rewrites
                // the existing value unchanged; defaults are 50, 5 and 0 for the three names.
                this.putLongOption(category, "buffering-check-per-ms", playerSetting.get("buffering-check-per-ms"));
            } else {
                this.putLongOption(category, "buffering-check-per-ms", 50L);
            }

            if (playerSetting.containsKey("buffer-progress-frames")) {
                this.putLongOption(category, "buffer-progress-frames", playerSetting.get("buffer-progress-frames"));
            } else {
                this.putLongOption(category, "buffer-progress-frames", 5L);
            }

            if (playerSetting.containsKey("audio-buffer-indicator")) {
                this.putLongOption(category, "audio-buffer-indicator", playerSetting.get("audio-buffer-indicator"));
            } else {
                this.putLongOption(category, "audio-buffer-indicator", 0L);
            }

            // With hardware decoding on, AVC follows PlayerFlags.isPortrait() and HEVC follows
            // PlayerFlags.isLandscape(); with it off, both are written as 0.
            if (hardDecoder) {
                boolean mediaCodecAvcEnabled = PlayerFlags.isPortrait();

                if (mediaCodecAvcEnabled) {
                    this.putLongOption(category, "mediacodec-avc", 1L);
                } else {
                    this.putLongOption(category, "mediacodec-avc", 0L);
                }

                if (PlayerFlags.isLandscape()) {
                    this.putLongOption(category, "mediacodec-hevc", 1L);
                } else {
                    this.putLongOption(category, "mediacodec-hevc", 0L);
                }
            } else {
                this.putLongOption(category, "mediacodec-avc", 0L);
                this.putLongOption(category, "mediacodec-hevc", 0L);
            }

            if(timeout>0) {
                // For example, timeout 5000 with minTimeout 10000 becomes 10000 and is sent as
                // 10000000; the clamp also changes the field.
                if(timeout < minTimeout) {
                    timeout = minTimeout;

                }
                this.putLongOption(1, "timeout", timeout*1000L);
            }

            // Reusing the cached instance means every build() returns the same object, so holders
            // of an earlier result see the refreshed maps.
            if (this.playerOptions != null) {
                this.playerOptions.setLongOptions(this.longOptions);
                this.playerOptions.setStringOptions(this.stringOptions);
            } else {
                this.playerOptions = new PlayerOptions(this);
                this.playerOptions.setLongOptions(this.longOptions);
                this.playerOptions.setStringOptions(this.stringOptions);
            }

            return this.playerOptions;
        }

        /**
         * Expects a non-null builder; isEnabled checks for null before calling it.
         */
        public static boolean isHardwareDecodeEnabled(Builder builder) {
            return builder.hardwareDecode;
        }

        /**
         * Creates the category map on first use; a later put with the same name replaces the
         * value.
         */
        public final void putStringOption(Integer category, String name, String value) {
            if (this.stringOptions.get(category) != null) {
                this.stringOptions.get(category).put(name, value);
            } else {
                HashMap<String, String> opt = new HashMap();
                opt.put(name, value);
                this.stringOptions.put(category, opt);
            }

        }

        /**
         * Shared by addLongOption and build(); creates the category map on first use and otherwise
         * replaces any value with the same name.
         */
        public final void putLongOption(Integer category, String name, Long value) {
            if (this.longOptions.get(category) != null) {
                this.longOptions.get(category).put(name, value);
            } else {
                HashMap<String, Long> opt = new HashMap();
                opt.put(name, value);
                this.longOptions.put(category, opt);
            }

        }
    }
}
