package com.renvozo.media.tools.editor.av;

/**
 * muxer encode format type
 *
 */
public enum Muxer$FORMAT {
    /**
     * Values are matched by ordinal, so adding one before another shifts the ordinals of
     * everything after it.
     */
    MPEG4, HLS
}
