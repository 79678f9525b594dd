/*
 * Carries a remote-account login (the API class to use, the tokens, optional policies and the
 * auto-login switch) between components as a Parcelable. The parcel constructor reads values back
 * in exactly the order writeToParcel writes them, so any new field must be added at the same
 * position on both sides.
 */
package com.renvozo.library.account.util.login

import android.os.Parcel
import android.os.Parcelable
import account.remote.RemoteAccountApi
import com.renvozo.library.account.bean.AccountPolicyBean

/**
 * @property oauthClass Class<out RemoteAccountApi>
 * @property userId String
 * @property accessToken String
 * @property refreshToken String
 * @property policies List<AccountPolicyBean>?
 * @property allowAutoLogin Boolean
 */
class CloudDiskLoginSession(var oauthClass: Class<out RemoteAccountApi>) : Parcelable {
    var userId: String = ""
    var accessToken = ""
    var refreshToken = ""
    var policies: List<AccountPolicyBean>? = null
    var allowAutoLogin = true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The class object goes first as a Serializable, and the parcel constructor reads it first
        // to call the primary constructor.
        parcel.writeSerializable(oauthClass)
        parcel.writeString(userId)
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        // A null list is written as a marker that createTypedArrayList turns back into null, so
        // policies stays null rather than becoming empty.
        parcel.writeTypedList(policies)
        parcel.writeInt(if (allowAutoLogin) 1 else 0)
    }

    /**
     * The cast is unchecked, so whatever serializable value sits first in the parcel is taken as
     * the API class.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(parcel.readSerializable() as Class<out RemoteAccountApi>) {
        // A null string read back becomes an empty string, matching the field defaults.
        userId = parcel.readString() ?: ""
        accessToken = parcel.readString() ?: ""
        refreshToken = parcel.readString() ?: ""
        policies = parcel.createTypedArrayList(AccountPolicyBean.CREATOR)
        // Only the exact value 1 restores true, which is all writeToParcel produces for true.
        allowAutoLogin = parcel.readInt() == 1
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CloudDiskLoginSession> {
        override fun createFromParcel(parcel: Parcel): CloudDiskLoginSession =
                CloudDiskLoginSession(parcel)

        override fun newArray(size: Int): Array<CloudDiskLoginSession?> =
                arrayOfNulls(size)
    }
}
