/*
 * Callbacks through which an auth flow reports cancel, result and finish, and asks its host for
 * the token and phone number.
 */
package auth.launch;

public interface AuthListener {

    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 发送结果回调
     */
    void onResult(String message);

    /**
     * FINISH回调
     */
    void onFinish(boolean isSuccess);

    /**
     * 返回token
     */
    String getToken();

    /**
     * 返回手机号
     */
    String getPhone();
}
