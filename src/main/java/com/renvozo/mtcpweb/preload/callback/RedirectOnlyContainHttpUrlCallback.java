package com.renvozo.mtcpweb.preload.callback;

/**
 * Told whether a page's redirects stay on http(s) addresses (true) or lead to an app link (false).
 */
public abstract class RedirectOnlyContainHttpUrlCallback {

    public abstract void urlCheckResult(boolean onlyContainHttp);
}
