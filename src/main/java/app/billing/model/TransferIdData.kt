package app.billing.model

import com.google.gson.annotations.SerializedName

/** The id under which the server keeps a pay request's transfer data (TransferDataRequest). */
data class TransferIdData(@SerializedName("transfer_id") val transferId: String = "")
