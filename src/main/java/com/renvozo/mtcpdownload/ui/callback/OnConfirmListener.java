package com.renvozo.mtcpdownload.ui.callback;

/**
 * Told when the user has confirmed the download guide, or when no guide is shown.
 */
public interface OnConfirmListener {
    void onConfirm();
}
