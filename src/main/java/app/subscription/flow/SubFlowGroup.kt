/*
 * Holds sub-flows in insertion order, and dispatch hands each request only to the first one
 * registered.
 */
package app.subscription.flow

import java.util.LinkedList

class SubFlowGroup<Request> {

    val subFlows: MutableList<SubFlow<Request>> = LinkedList()

    fun addSubFlow(subFlow: SubFlow<Request>) {
        subFlows.add(subFlow)
    }

    fun dispatch(request: Request) {
        // first() throws NoSuchElementException when no sub-flow has been added.
        subFlows.first().handle(request)
    }
}
