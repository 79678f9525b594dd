/*
 * Holds two copying helpers: a deep copy that round-trips any Serializable object through Java
 * serialization in memory, and a field mapping from ProgressCheckData to ProgressCheckDataForH5.
 */
package app.talnenix.ui.util

import app.billing.model.ProgressCheckData
import app.billing.model.ProgressCheckDataForH5
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object CopyUtils {
    fun <T : Serializable> deepCopy(obj: T): T {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(obj)
        val byteArrayInputStream = ByteArrayInputStream(byteArrayOutputStream.toByteArray())
        val objectInputStream = ObjectInputStream(byteArrayInputStream)
        // The unchecked cast holds because deserializing yields a new object graph of the same
        // class as obj; any non-transient field that is not serializable makes writeObject throw.
        return objectInputStream.readObject() as T
    }

    fun toProgressResult(progressCheckData: ProgressCheckData): ProgressCheckDataForH5 {
        return ProgressCheckDataForH5(
            transactionType = progressCheckData.transactionType,
            transactionId = progressCheckData.transactionId.toString(),
            transactionStatus = progressCheckData.transactionStatus,
            deliveryStatus = progressCheckData.deliveryStatus,
            payStatus = progressCheckData.payStatus
        )
    }
}
