/*
 * Returns a boolean for an error, given a list of error listeners, position, what and extra.
 */
package app.player.listener.filter;

import app.player.listener.ErrorListener;

import java.util.List;

public interface ErrorFilter {
    boolean accept(List<ErrorListener> list, long position, int what, int extra);
}
