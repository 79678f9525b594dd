package com.renvozo.library.analytics.gid;

import java.util.List;

/**
 * The GID server's answer to an extend query: one detail per requested job type.
 */
public class GidExtendResult extends GidBaseResult {
    private List<GidExtendJobDetail> response;

    public List<GidExtendJobDetail> getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "GidExtendResult{http=" + getHttpCode() + ", state=" + getState() + ", response=" + response + "}";
    }

    /** A job's type and the value the server found for it. */
    public static class GidExtendJobDetail {
        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return type + "=" + value;
        }
    }
}
