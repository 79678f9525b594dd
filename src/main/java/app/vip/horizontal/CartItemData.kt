/*
 * Wraps a cart material item with two UI flags: checked, which starts true and can change only
 * when rights_type is 1, and expanded, which starts true.
 */
package app.vip.horizontal

import app.billing.model.MDMaterialData

class CartItemData(val item: MDMaterialData.Item) {

    private var checked: Boolean = (item.rights_type == 1)
    private var expanded: Boolean = true

    var isChecked: Boolean
        get() = (item.rights_type == 1) && checked
        set(value) {
            if (item.rights_type == 1) {
                checked = value
            }
        }

    var isExpanded: Boolean
        get() = expanded
        set(value) {
            expanded = value
        }

    /**
     * Equality and hashing use only item, so checked and expanded never affect them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CartItemData) return false

        if (item == other.item) return true
        return false
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return "MDSCartItemData(item=$item)"
    }

}
