/*
 * Callback taking one string, used by JavascriptExecutor to deliver a script's decoded result.
 */
package app.coroutine.scope;

public interface JsValueCallback {

    void onResult(String value);
}
