/*
 * Holds the integer identifiers of the player's vertex and fragment shader resources.
 */
package com.renvozo.mtplayer;

public final class R$raw {
    public static final int mtplayer_fragment_shader = 2131689474;
    public static final int mtplayer_vertex_shader = 2131689475;

    private R$raw() {
    }
}
