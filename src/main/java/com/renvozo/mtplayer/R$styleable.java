/*
 * Pairs the MTVideoView attribute array with the index of each attribute inside it.
 */
package com.renvozo.mtplayer;

public final class R$styleable {
    public static final int MTVideoView_keep_screen_on_while_playing = 0;
    public static final int MTVideoView_media_controller_layout = 1;
    public static final int MTVideoView_render_view = 2;
    public static final int MTVideoView_touch_show_controller_area = 3;
    /**
     * Each index constant above is the position of its attribute in this array, so a TypedArray
     * obtained with it finds render_view at MTVideoView_render_view, which is 2.
     */
    public static final int[] MTVideoView = new int[]{R$attr.keep_screen_on_while_playing, R$attr.media_controller_layout, R$attr.render_view, R$attr.touch_show_controller_area};

    private R$styleable() {
    }
}
