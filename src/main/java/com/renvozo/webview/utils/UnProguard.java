package com.renvozo.webview.utils;

/**
 * Marks a model that H5 parameters and results are read into and written from by name (Gson), so
 * its members keep their names.
 */
public interface UnProguard {
}
