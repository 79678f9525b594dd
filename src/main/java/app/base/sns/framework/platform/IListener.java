package app.base.sns.framework.platform;

import share.sdk.sns.framework.platform.SharePlatform;
import share.sdk.sns.framework.result.RenderController;

/**
 * Hears the results of a platform's requests. action is the request type (see each request's
 * getRequestType); objects carry the extras of the result (a user profile, the timeline flag).
 */
public abstract class IListener {

    public abstract void onStatus(SharePlatform platform, int action, RenderController result, Object... objects);

    /** The user left the platform's page without finishing; nothing by default. */
    public void onCancel(SharePlatform platform, int action) {
    }
}
