/*
 * Starts one payment. A Builder collects the activity and order id, build copies them into a
 * PayManager, and pay then marks the shared state, checks its inputs and asks PaymentFactory for
 * the channel handler that matches the platform and mode. If a handler comes back, its start is
 * called; if not, a PayResultEvent is posted instead, so the caller gets an event either way.
 */
package pay.core;

import android.app.Activity;

import androidx.annotation.RestrictTo;

import com.renvozo.pay.IAPConstans;
import com.renvozo.pay.event.PayResultEvent;

import app.pay.errors.EventPoster;
import app.pay.errors.PayLog;
import app.pay.errors.Preconditions;
import app.state.holder.PaymentFactory;
import app.state.holder.StateHolder;
import pay.core.channel.PayHandler;

/**
 * 支付入口
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PayManager {

    public Activity activity;
    public String orderId;

    public PayManager(Builder builder) {
        activity=builder.getActivity();
        orderId=builder.getOrderId();
    }

    public void pay( IAPConstans.PayPlatform plat, IAPConstans.PayMode payMode) {

        // The state is set to 2 before the checks below run, so it has already changed even when a
        // check rejects the input; AbstractPayHandler.launchPay later moves it to 3.
        StateHolder.INSTANCE.setCurrentState(2);

        Preconditions.requireNonNull(plat, "PayPlatform must not be null!");
        Preconditions.requireNonNull(orderId, "orderId must not be null!");

        // getPayment, 需要提供 plat, orderId
        PayHandler payment = PaymentFactory.createPaymentByPlatform(plat,payMode, activity, orderId);
        PayLog.logDebug("start pay, plat: " + plat+",payMode: "+payMode);
        // When the factory returns null, nothing starts and code 60 with "fatal" is posted
        // instead.
        if (payment != null) {
            payment.start();
        } else {
            EventPoster.postEvent(new PayResultEvent(60, "fatal"));
        }

    }

    /** 平台校验，当前不做任何限制 **/
    public static void checkPlatform(IAPConstans.PayPlatform plat) {
    }

    public static class Builder {

        public Activity activity;
        public String orderId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * The order id is optional on the Builder, and build does not check it; only pay does.
         */
        public Builder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public String getOrderId() {
            return orderId;
        }

        public PayManager build() {
            return new PayManager(this);
        }

    }
}
