/*
 * Exposes hardware codec names for H.264 and H.265 and bundles a mutable settings object that
 * holds decode defaults and can print them as a string.
 */
package app.cache.config;

import java.util.LinkedList;
import java.util.List;

public interface DecodeConfig {
    String getH264HardCodec();
    String getH265HardCodec();
    /**
     * Defaults are the H264 codec, rate 2, retry 5, mode 0, hardware decoding off for both formats
     * and no codec names.
     */
    class DecodeSettings {
        public String videoCodec = "H264";
        public int rate = 2;
        public int retry = 5;
        public int mode = 0;
        public boolean supportH264HardDecode = false;
        public boolean supportH265HardDecode = false;
        public String h264HardCodec = null;
        public String h265HardCodec = null;

        public static class Timeouts {

            public Timeouts(long TCP, long TLS_HTTP) {
            }

            public Timeouts() {
            }

            private final List<Long> TCP = new LinkedList<>();
        }

        private final Timeouts DNS_TIMEOUT = new Timeouts();
        private final Timeouts SOCKET_TIMEOUT = new Timeouts(3000, 5000);
        private final Timeouts DNS_TIMEOUT_ONLY_RTC_API = new Timeouts();
        private final Timeouts SOCKET_TIMEOUT_ONLY_RTC_API = new Timeouts(3000, 5000);


        /**
         * Builds a brace-wrapped, comma-separated key:value list with unquoted values, so the
         * defaults print as {videoCodec:H264,rate:2,retry:5,mode:0,...,H265HardCodec:null}. The
         * timeout fields are left out, and the hardware flags print under isSupport labels.
         */
        @Override
        public String toString() {
            return "{" +
                    "videoCodec:" + videoCodec + "," +
                    "rate:" + rate + "," +
                    "retry:" + retry + "," +
                    "mode:" + mode + "," +
                    "isSupportH264HardDecode:" + supportH264HardDecode + "," +
                    "isSupportH265HardDecode:" + supportH265HardDecode + "," +
                    "H264HardCodec:" + h264HardCodec + "," +
                    "H265HardCodec:" + h265HardCodec +
                    "}";

        }
    }
}
