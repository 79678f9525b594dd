/*
 * Central entry for posting bus events: every non-null event gets a caller string, is logged while
 * PayLog is enabled, and is posted to the default greenrobot EventBus. A PayResultEvent first goes
 * through PayErrorMapper normalization. It then takes the current StateHolder action state, which
 * is reset to -1, and is reported to CashierAnalytics. This order means the report carries the
 * normalized type and the captured state.
 */
package app.pay.errors;

import com.renvozo.pay.event.BaseBusEvent;
import com.renvozo.pay.event.PayResultEvent;

import pay.analytics.CashierAnalytics;
import app.state.holder.DebugSwitch;
import app.state.holder.StateHolder;

public class EventPoster {
    /**
     * post event to event bus
     */
    public static void postEvent(BaseBusEvent event) {
        if (event == null) {
            return;
        }
        if (event instanceof PayResultEvent) {
            //统一错误处理
            PayResultEvent paramPayEventBus = (PayResultEvent) event;
            PayErrorMapper.INSTANCE.normalizeEvent(paramPayEventBus);
            fillPayFinishState(paramPayEventBus);
            reportResultEvent(paramPayEventBus);
        }

        String caller = getStackCaller(3);
        event.setCaller(caller);

        if (PayLog.isEnabled()) {
            PayLog.logDebug("postEvent: " + event.toString() + ", caller: " + caller);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Returns the frame at the given depth, counted from the top of the array Thread.getStackTrace
     * returns, as text. A negative level, a too-short stack or any exception gives "", so callers
     * never get null.
     */
    public static String getStackCaller(int level) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack != null && level >= 0 && stack.length > level) {
                return stack[level].toString();
            }
        } catch (Exception ignore) {}
        return "";
    }


    /**
     * 填充payAction 的所有状态
     */
    public static void fillPayFinishState(PayResultEvent event){
        event.setPayFinish(!DebugSwitch.isEnabled());
        event.setPayActionState(StateHolder.INSTANCE.getCurrentState());
        //重置此次支付完成时自动重置此次的动作状态
        StateHolder.INSTANCE.setCurrentState(-1);
    }
    public static void reportResultEvent(PayResultEvent event) {
        CashierAnalytics.reportPayResult(event.getType(), event.getMessage(),
                event.getSubType(), event.getPayActionState());
    }
}
