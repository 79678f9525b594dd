package com.renvozo.library.account.widget;

/** How a message dialog aligns its content. */
public enum MeltaZaDialogContentGravity {
    CENTER,
    LEFT
}
