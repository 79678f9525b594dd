package account.dialog2;

/**
 * Dialog通用回调类
 */
public interface BooleanResultCallback {
    /**
     * 回调
     */
    void onResult(boolean isChecked);
}
