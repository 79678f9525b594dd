/*
 * Lists three delivery outcomes: succeeded, failed, and failed and trash.
 */
package com.renvozo.library.datafinder;

public enum DeliveryStatus {
    SUCCEEDED,

    FAILED,

    FAILED_AND_TRASH
}
