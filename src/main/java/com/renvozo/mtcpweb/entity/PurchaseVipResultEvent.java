package com.renvozo.mtcpweb.entity;

/**
 * Posted on the event bus when a VIP purchase that a page started has ended; the web bridge hands
 * it to the page's running commands.
 */
public class PurchaseVipResultEvent {
}
