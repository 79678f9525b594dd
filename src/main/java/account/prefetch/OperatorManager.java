/*
 * Keeps the prefetch handlers per MobileOperator in a static concurrent map, with creation, reset
 * and re-prefetch each done under the class lock. resetSession resets every handler, then starts a
 * new phone-number prefetch through QuickLoginHelper.
 */
package account.prefetch;

import androidx.annotation.NonNull;

import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.application.BaseApplication;

import app.login.helper.QuickLoginHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运营商管理器
 */
public class OperatorManager {

    public static final Map<MobileOperator, PrefetchNumberHandler> operators = new ConcurrentHashMap<>();

    /**
     * 释放所有本机号码预取数据
     */
    public static void releaseAll() {
        synchronized (OperatorManager.class) {
            // The shared handler sits under three keys, so reset runs on it once per key.
            for (Map.Entry<MobileOperator, PrefetchNumberHandler> entry : operators.entrySet()) {
                entry.getValue().reset();
            }
        }
    }

    /**
     * 根据不同运营商，获取或创建策略
     *
     * @param operator 运营商类型
     * @return 预取本机号码策略
     */
    @NonNull
    public static PrefetchNumberHandler getOrCreateHandler(MobileOperator operator) {
        if (operator == null) {
            throw new IllegalArgumentException("MobileOperator can't be null!");
        }
        synchronized (OperatorManager.class) {
            PrefetchNumberHandler handler = operators.get(operator);
            if (handler == null) {
                // The first miss creates a single ThreadController and stores it under CUCC, CMCC
                // and CTCC alike, so all three share one handler whichever operator was asked for.
                // onOperatorReady still receives the requested operator on every call.
                handler = new ThreadController();

                operators.put(MobileOperator.CUCC, handler);
                operators.put(MobileOperator.CMCC, handler);
                operators.put(MobileOperator.CTCC, handler);
            }
            handler.onOperatorReady(operator);
            return handler;
        }
    }

    /**
     * 释放所有预取数据并重新预取本机号码
     */
    public static void resetSession() {
        OperatorManager.releaseAll();
        synchronized (OperatorManager.class) {
            QuickLoginHelper.preGetPhone(BaseApplication.getApplication(), 2);
        }
    }


}
