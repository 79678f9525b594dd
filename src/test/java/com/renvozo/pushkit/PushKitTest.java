/*
 * Robolectric tests for push delivery. They cover token registration and upload for the own
 * channel at start, the routing of notification clicks and dispatched messages to the app's
 * receiver, and the parsing of payloads. setUp starts the stub server and registers a receiver for
 * the push action. That receiver records each push or click as a "kind channel detail" line in
 * seen and each token's channel in tokens. Tests assert against these lists after idling the main
 * looper, and they use await for work that ends off the main thread.
 */
package com.renvozo.pushkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renvozo.dalvovia.DALVOVIAApplication;
import com.renvozo.library.pushkit.OPPOClickedActivity;
import com.renvozo.library.pushkit.VIVOPushActivity;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lib.push.kit.PushHelper;
import stubs.server.LocalServer;
import stubs.server.PushRoutes;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushKitTest {

    private DALVOVIAApplication app;
    /**
     * Lines look like "push CHANNEL title" or "click CHANNEL uri". A null PushInfo shows as
     * "null".
     */
    private final List<String> seen = new ArrayList<>();
    private final List<PushChannel> tokens = new ArrayList<>();

    @Before
    public void setUp() {
        LocalServer.start();
        app = (DALVOVIAApplication) RuntimeEnvironment.getApplication();
        app.registerReceiver(new MeituPushReceiver() {
            @Override
            public void onPush(Context context, PushInfo info, PushChannel channel) {
                seen.add("push " + channel + " " + (info == null ? null : info.popInfo.title));
            }

            @Override
            public void onClickedPush(Context context, PushInfo info, PushChannel channel) {
                seen.add("click " + channel + " " + (info == null ? null : info.uri));
            }

            @Override
            public void onReceiveToken(Context context, String token, PushChannel channel) {
                tokens.add(channel);
            }
        }, new IntentFilter(MeituPushReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * At most 600 checks 50 ms apart, about 30 seconds, idling the main looper between them. The
     * final assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // the start turns on the own channel, which registers with the push server and uploads its token
    @Test
    public void initSdk2RegistersTheOwnChannelAndUploadsItsToken() throws Exception {
        app.initSdk2();
        // Channel 5 has a token once registration with the push server has finished.
        await(() -> !PushHelper.getToken(app, 5).isEmpty());
        String token = PushHelper.getToken(app, 5);
        // Waits until the stub server has recorded that token with the expected value.
        await(() -> "5:0".equals(PushRoutes.TOKENS.get(token)));
        assertTrue(PushHelper.isPushOn(app, 5));
        // no maker's channel on this device: none of them was turned on
        assertEquals(PushChannel.NONE, MeituPush.getManufacturerChannel(app));
        // Channel 8 stays off because no maker's channel was selected.
        assertFalse(PushHelper.isPushOn(app, 8));
    }

    // a click on a maker's notification reaches the app's receiver with the push uri
    @Test
    public void aNotificationClickReachesTheReceiver() {
        // The click activity parses the payload and broadcasts a click carrying its uri.
        Intent click = new Intent(app, OPPOClickedActivity.class)
                .putExtra("payload", "{\"id\":\"p1\",\"uri\":\"mtec://mtui/web?url=x\",\"title\":\"Hi\"}");
        Robolectric.buildActivity(OPPOClickedActivity.class, click).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("click OPPO mtec://mtui/web?url=x"), seen);

        PushHelper.dispatchPushMessage(app, "{\"title\":\"Sale\"}", 5, false, false, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because the click above is already the first entry.
        assertEquals("push MT_PUSH Sale", seen.get(1));
    }

    @Test
    public void anEmptyOrBrokenPayloadIsNoPush() {
        // An empty payload must not broadcast anything.
        Robolectric.buildActivity(VIVOPushActivity.class, new Intent().putExtra("payload", "")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.isEmpty());
        // Text that is not JSON parses to null instead of throwing.
        assertNull(MeituPushReceiver.parse("not json"));
        // The nested popInfo object is read into its own fields.
        PushInfo info = MeituPushReceiver.parse("{\"uri\":\"u\",\"popInfo\":{\"title\":\"T\",\"desc\":\"D\"}}");
        assertNotNull(info);
        assertEquals("D", info.popInfo.desc);
    }
}
