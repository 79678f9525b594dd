package app.cache.callback

/** Told of a dispatched download's response, when its dispatcher is given one. */
interface ResponseCallback
