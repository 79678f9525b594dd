/*
 * Shortcuts that build PayInnerEvent instances with fixed codes and a null payload and send them
 * through EventPoster.postEvent.
 */
package app.pay.errors;

import com.renvozo.pay.event.PayInnerEvent;

public class InnerEventPoster {

    public static void postClosePayScreens() {
        EventPoster.postEvent(new PayInnerEvent(258, 0, null));
    }

    public static void postDismissLoading() {
        EventPoster.postEvent(new PayInnerEvent(259, 0, null));
    }

}
