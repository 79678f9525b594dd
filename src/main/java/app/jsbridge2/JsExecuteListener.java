/*
 * Callback contract through which the commands built by CommandFactory, and the script listener of
 * WebBridge, reach the hosting page. WebBridge reads it at call time, and while none is set it
 * consumes command URLs without running them.
 */
package app.jsbridge2;

import mtcp.web.share.ShareListener;

public interface JsExecuteListener {

    void updateTitle(String title, String type);

    void showToast(String message, String type);

    void closePage();

    void reloadPage();

    void openPage(String path);

    void setTitleBarMode(int mode);

    void setBackEnabled(boolean enabled);

    void setProgressVisible(boolean enabled);

    void onLoginState(boolean isLogin, String mobile);

    void onCommandResult(String command);

    void onPopupResult(String command);

    void saveShareConfig(int enable, String eventName, String title, String link, String imgUrl, String desc);

    void showShareDialog(String shareUrl, String desc, String title, String imgUrl, boolean canReshare, ShareListener listener);
}
