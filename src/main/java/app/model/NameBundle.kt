/*
 * Plain mutable holder for a label, a value and a key, all nullable.
 */
package app.model

class NameBundle {

    var label: String? = null
    var value: String? = null
    var key: String? = null

}
