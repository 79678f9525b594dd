package com.renvozo.library.account.bean;

import com.renvozo.webview.utils.UnProguard;

import java.io.Serializable;

/** The base of the account server's JSON models, read and written by name. */
public class MeltaZaBaseBean implements UnProguard, Serializable {
}
