/*
 * Joins the result and lifecycle listener contracts into one type for a single implementer.
 */
package app.subscription.listener

interface CombinedListener<T> :
    ResultListener<T>,
    LifecycleListener
