package app.cache.bean

/**
 * A TraceBase subclass that adds no members of its own.
 */
class EmptyTrace : TraceBase()
