/*
 * Node told when an event begins or ends, and when reset.
 */
package graph.nodes;

public interface EventListenerNode extends Node {

    void onEventBegin(String msg, int code);

    void onEventEnd(String msg, int code);

    void onReset();
}
