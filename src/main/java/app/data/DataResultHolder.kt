/*
 * Holds one nullable DataResultBean for the whole process; the setter, getter and clear method
 * only assign or read the single field.
 */
package app.data

import com.renvozo.camera.bean.DataResultBean

object DataResultHolder {
    @JvmField
    var result: DataResultBean? = null
    
    fun setResult(value: DataResultBean?) {
        result = value
    }
    
    fun getResult(): DataResultBean? = result
    
    fun clearResult() {
        result = null
    }
}
