package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The title bar part of the account server's client config; nothing reads its fields yet. */
public class MeltaZaClientTitleBarConfig implements Serializable {
}
