package app.account.paths;

import android.content.Context;

/**
 * Desc: 管理 Account app 内的各种路径
 */
public class MeltaZaPaths {

    /**
     * 获取当前 App 的 MeltaZa 目录名
     */
    public static String getSdkDirName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName() + ".meltaza";
    }
}
