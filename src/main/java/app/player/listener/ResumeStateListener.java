/*
 * Empty interface with no methods, so it carries no callbacks.
 */
package app.player.listener;

public interface ResumeStateListener {
}
