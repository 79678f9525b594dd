/*
 * Generic contract for one flow step that handles a request of the given type.
 */
package app.subscription.flow

interface SubFlow<Request> {

    fun handle(request: Request)
}
