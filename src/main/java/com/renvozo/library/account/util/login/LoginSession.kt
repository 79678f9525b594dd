/*
 * Holds the options of one login screen and passes them between activities as a Parcelable, or to
 * fragments through an activity-scoped ViewModel. A session is built from LoginParams, from a
 * parcel, or by copyWithUi, which copies it under another UI. pendingFlag is one-shot:
 * consumePendingFlag returns it and clears it, and both writeToParcel and copyWithUi call it. As a
 * result, after either call this instance reports false and only the parcel or the copy carries
 * the original value.
 */
package com.renvozo.library.account.util.login

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import account.api.LoginParams
import com.renvozo.library.account.activity.viewmodel.LoginSessionViewModel
import com.renvozo.library.account.bean.MeltaZaPhoneExtra
import com.renvozo.library.account.open.UI

/**
 * @property ui UI
 */
class LoginSession(val ui: UI) : Parcelable {

    var phoneExtra: MeltaZaPhoneExtra? = null
    var channel: String? = null
    var phone: String? = null
    var isAutoLogin = true
    var isAllowFullScreen = false
    var loginSource: String? = null
    var isKeepLoggedIn = true
    var pendingFlag = false
    var devicePassword = ""
    var requireBinding = false
    var webViewToken: String? = null
    var extraInfo: String? = null
    var isShowDialog = false
    var accountName: String? = null
    var sessionToken: String? = null

    /**
     * Write order must match the parcel constructor field by field, because Parcel stores values
     * positionally with no names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(ui)
        parcel.writeString(channel)
        parcel.writeString(phone)
        parcel.writeByte(if (isAutoLogin) 1 else 0)
        parcel.writeByte(if (isKeepLoggedIn) 1 else 0)
        parcel.writeString(devicePassword)
        parcel.writeParcelable(phoneExtra, flags)
        parcel.writeString(webViewToken)
        parcel.writeString(extraInfo)
        // Writing clears pendingFlag here, so parcelling the same session twice puts true in the
        // first parcel only.
        parcel.writeInt(if (consumePendingFlag()) 1 else 0)
        parcel.writeString(loginSource)
        parcel.writeString(accountName)
        parcel.writeInt(if (requireBinding) 1 else 0)
        parcel.writeInt(if (isShowDialog) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builder values land in fields with other names, for example presetAccount goes to
     * webViewToken and allowSms to pendingFlag. Fields not set here keep their declared defaults.
     */
    constructor(loginBuilder: LoginParams) : this(loginBuilder.uiStyle) {
        this.phoneExtra = loginBuilder.phoneExtra
        this.webViewToken = loginBuilder.presetAccount
        this.extraInfo = loginBuilder.presetCountry
        this.pendingFlag = loginBuilder.allowSms
        this.isAllowFullScreen = loginBuilder.allowRegister
        this.requireBinding = loginBuilder.skipCheck
        this.isShowDialog = loginBuilder.forceSms
    }

    /**
     * ui is read first because writeToParcel writes it first, and it is needed to call the primary
     * constructor.
     */
    constructor(parcel: Parcel) : this(parcel.readSerializable() as UI) {
        channel = parcel.readString()
        phone = parcel.readString()
        // Read as a byte because isAutoLogin and isKeepLoggedIn are written with writeByte; reading an
        // int here would shift every following field.
        isAutoLogin = parcel.readByte() != 0.toByte()
        isKeepLoggedIn = parcel.readByte() != 0.toByte()
        // A null read back becomes an empty string, matching the field default.
        devicePassword = parcel.readString() ?: ""
        // The class loader of MeltaZaPhoneExtra is used to recreate the object; a null written at
        // the other end reads back as null.
        phoneExtra = parcel.readParcelable(MeltaZaPhoneExtra::class.java.classLoader)
        webViewToken = parcel.readString()
        extraInfo = parcel.readString()
        // Only 1 counts as true, matching the 1/0 ints that writeToParcel writes.
        pendingFlag = parcel.readInt() == 1
        loginSource = parcel.readString()
        accountName = parcel.readString()
        requireBinding = parcel.readInt() == 1
        isShowDialog = parcel.readInt() == 1
    }

    /**
     * pendingFlag moves to the copy: this instance is reset to false. isAllowFullScreen,
     * requireBinding, isShowDialog and sessionToken are not copied and keep their defaults.
     */
    fun copyWithUi(fullScreen: UI): LoginSession {
        val session = LoginSession(fullScreen)
        session.channel = channel
        session.phone = phone
        session.isAutoLogin = isAutoLogin
        session.isKeepLoggedIn = isKeepLoggedIn
        session.devicePassword = devicePassword
        session.phoneExtra = phoneExtra
        session.webViewToken = webViewToken
        session.extraInfo = extraInfo
        // Reading the flag through consumePendingFlag resets it on this instance, so only the copy
        // keeps a true value.
        session.pendingFlag = consumePendingFlag()
        session.loginSource = loginSource
        session.accountName = accountName
        return session
    }

    /**
     * 返回当前标记并将其重置为 false
     */
    fun consumePendingFlag(): Boolean {
        val flag = pendingFlag
        pendingFlag = false
        return flag
    }

    /**
     * Hands this session to the activity's LoginSessionViewModel, where the screen's fragments
     * read it.
     */
    fun attachActivity(activity: FragmentActivity) {
        // ViewModelProvider(activity) scopes the ViewModel to the activity, so a later attach on
        // the same activity replaces the session stored there.
        ViewModelProvider(activity).get(LoginSessionViewModel::class.java).loginSession = this
    }

    /**
     * Android's Parcelable contract needs a static CREATOR field, which a companion object named
     * CREATOR provides.
     */
    companion object CREATOR : Parcelable.Creator<LoginSession> {
        override fun createFromParcel(parcel: Parcel): LoginSession {
            return LoginSession(parcel)
        }

        override fun newArray(size: Int): Array<LoginSession?> {
            return arrayOfNulls(size)
        }
    }
}
