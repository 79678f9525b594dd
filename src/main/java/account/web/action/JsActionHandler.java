/*
 * Base for JSON actions; handle returns whether the action acted.
 */
package account.web.action;

import org.json.JSONObject;

/**
 * webview result handler
 */
public abstract class JsActionHandler {

    public abstract boolean handle(JSONObject jsonObject);
}
