/*
 * Holds a stack text and its time label, both defaulting to empty.
 */
package app.stack

data class StackItem(var stackInfo: String = "", var time: String = "")
