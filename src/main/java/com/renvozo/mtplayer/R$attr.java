/*
 * Holds four integer attribute identifiers as public constants; the private constructor means it
 * is never instantiated.
 */
package com.renvozo.mtplayer;

public final class R$attr {
    public static final int keep_screen_on_while_playing = 2130903575;
    public static final int media_controller_layout = 2130903738;
    public static final int render_view = 2130904963;
    public static final int touch_show_controller_area = 2130905225;

    private R$attr() {
    }
}
