/*
 * Drives the pay library against the local stub server. A pay URI opened in ProcessUriActivity
 * shows the cashier fragment, and a click on pay or a direct payImmediately call then runs the
 * order flow. Every outcome is observed as a PayResultEvent on the default EventBus. setUp
 * configures the launcher, resets StateHolder to -1 and registers this test as subscriber before
 * any flow starts; tearDown unregisters it so a later test gets no stale events. The last two
 * tests call the sign callback and PayErrorMapper directly, with no UI.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.pay.IAPConstans;
import com.renvozo.pay.R;
import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.internal.ui.PayChannelFragment;
import com.renvozo.pay.internal.ui.ProcessUriActivity;

import app.pay.errors.PayErrorMapper;
import app.state.holder.StateHolder;
import pay.api.PayLauncher;
import pay.core.channel.AlipaySubscribeAuthHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    /**
     * A CopyOnWriteArrayList lets the subscriber add events while the test thread reads; index 0
     * is the first event posted after setUp.
     */
    private final List<PayResultEvent> results = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onResult(PayResultEvent event) {
        results.add(event);
    }

    @Before
    public void setUp() {
        LocalServer.start();
        // a device grants INTERNET at install; Robolectric grants nothing by itself
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        PayLauncher.newConfig(RuntimeEnvironment.getApplication()).apply();
        StateHolder.INSTANCE.setCurrentState(-1);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tries up to 600 times with 50 ms sleeps, about 30 s in all, idling the main looper after
     * each sleep so posted UI work runs, then asserts so that a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Passes the URI as a parcelable extra named "uri" and runs create, start and resume through
     * setup(); the controller is returned so callers can still reach the activity after it
     * finishes.
     */
    private static ActivityController<ProcessUriActivity> openUri(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessUriActivity.class)
                .putExtra("uri", Uri.parse(uri));
        return Robolectric.buildActivity(ProcessUriActivity.class, intent).setup();
    }

    // a pay uri shows the order's cashier; paying by WeChat ends unpaid (no WeChat on the device)
    @Test
    public void payUriShowsTheCashierAndWechatPayEndsUnpaid() throws Exception {
        ProcessUriActivity activity = openUri("mtpay://pay?order_id=order-vip-month").get();
        // Waits for the fragment to be added and for its view to exist, because the cashier fields
        // are read from that view.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(PayChannelFragment.TAG) != null
                && ((PayChannelFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PayChannelFragment.TAG)).getView() != null);
        View cashier = activity.getSupportFragmentManager().findFragmentByTag(PayChannelFragment.TAG).getView();
        assertEquals("会员月卡", ((TextView) cashier.findViewById(R.id.tvOrderSubject)).getText().toString());
        assertEquals("18.00", ((TextView) cashier.findViewById(R.id.tvOrderAmount)).getText().toString());
        assertEquals(2, ((LinearLayout) cashier.findViewById(R.id.llChannelPanel)).getChildCount());

        // the server's default channel (weixin) is checked: pay
        cashier.findViewById(R.id.btn_pay).performClick();
        await(() -> !results.isEmpty());
        PayResultEvent result = results.get(0);
        assertEquals(40, result.getType()); // WeChat not installed: nothing paid
        assertEquals(7003, result.getSubType());
        assertFalse(lib.core.pay.impl.state.PayState.isPaying());
    }

    @Test
    public void aUriWithoutOrderOrAnUnknownOrderFails() throws Exception {
        // Without order_id a failure is posted and the activity finishes; the test idles the main
        // looper once and then reads results.get(0) with no polling.
        ActivityController<ProcessUriActivity> noOrder = openUri("mtpay://pay");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, results.get(0).getType());
        assertTrue(noOrder.get().isFinishing());

        // payImmediately runs from the finished activity with an order id the stub does not know,
        // so its failure is the second event, read at index 1.
        PayLauncher.payImmediately(noOrder.get(), "no-such-order", IAPConstans.PayMode.PAY,
                IAPConstans.PayPlatform.WECHAT, null);
        await(() -> results.size() >= 2);
        assertEquals(205001, results.get(1).getSubType());
    }

    @Test
    public void aChannelTheServerDoesNotOfferIsRefused() throws Exception {
        // The platform parameter asks for a channel that this order does not offer; the first
        // event is type 21 with sub-type 101, and no cashier is awaited.
        ProcessUriActivity activity = openUri("mtpay://pay?order_id=order-wx-only&platform=alipay").get();
        await(() -> !results.isEmpty());
        assertEquals(21, results.get(0).getType());
        assertEquals(101, results.get(0).getSubType());
        assertNotNull(activity);
    }

    @Test
    public void alipaySigningResultsAreReadFromTheSignResponse() {
        Bundle ok = new Bundle();
        ok.putString("alipay_user_agreement_page_sign_response",
                "{\"code\":\"10000\",\"msg\":\"Success\",\"status\":\"NORMAL\"}");
        // Four callbacks are fed in turn: 9000 with a success sign response, 9000 with a cancel
        // response, 9000 with no bundle, and 4001. Each posts one event before the assert with no
        // waiting, so results holds types 20, 22, 21 and 50 in that order.
        AlipaySubscribeAuthHandler.authCallback.onResult(9000, "", ok);
        Bundle cancel = new Bundle();
        cancel.putString("alipay_user_agreement_page_sign_response", "{\"code\":\"60001\",\"msg\":\"user cancel\"}");
        AlipaySubscribeAuthHandler.authCallback.onResult(9000, "", cancel);
        AlipaySubscribeAuthHandler.authCallback.onResult(9000, "", null);
        AlipaySubscribeAuthHandler.authCallback.onResult(4001, "", null);
        assertEquals(List.of(20, 22, 21, 50), results.stream().map(PayResultEvent::getType).toList());
    }

    @Test
    public void errorCodesAreMappedFromTheOutcome() {
        // Each line traces one input: type 41 with sub-code 0 gives 7003; sub-code 205019 under
        // type 21 comes back unchanged; the message text selects 7001 for type 24 and 7403 for
        // type 10; an unmatched message under type 21 gives 7404.
        assertEquals(7003, PayErrorMapper.INSTANCE.mapErrorCode(41, 0, ""));
        assertEquals(205019, PayErrorMapper.INSTANCE.mapErrorCode(21, 205019, ""));
        assertEquals(7001, PayErrorMapper.INSTANCE.mapErrorCode(24, 0, "resultStatus={8000}"));
        assertEquals(7403, PayErrorMapper.INSTANCE.mapErrorCode(10, 0, "read timeout"));
        assertEquals(7404, PayErrorMapper.INSTANCE.mapErrorCode(21, 0, "other"));
    }
}
