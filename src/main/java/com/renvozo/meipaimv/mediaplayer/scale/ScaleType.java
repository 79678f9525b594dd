package com.renvozo.meipaimv.mediaplayer.scale;

/** How VideoTextureView fits the video into the view. */
public enum ScaleType {
    FIT_CENTER, MATRIX, CENTER_CROP, CENTER_INSIDE
}
