/*
 * Declares an empty marker interface that has no members at all.
 */
package app.credentials

interface CallbackMarker
