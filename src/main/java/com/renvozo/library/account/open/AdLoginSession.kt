/*
 * Carries the display settings for an ad-driven login page: image URL, title, colours, sizes,
 * close icon, and optional bottom text, link and dialog tag. The builder fills most of them, and
 * the session is passed between components as a Parcelable. obtainViewModel places it into an
 * activity-scoped view model. createBackgroundDrawable turns the background colour into a rounded
 * shape, or gives null when no colour is set.
 */
package com.renvozo.library.account.open

import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.base.util.view.display.DensityUtils
import com.renvozo.library.account.activity.viewmodel.AdLoginSessionViewModel

class AdLoginSession(val adUrl: String) : Parcelable {
    var title = ""
    /**
     * Stays 0 unless set, and 0 means no background drawable. Color.TRANSPARENT is also 0, so a
     * colour string that parseColor rejects ends up here as no background.
     */
    var backgroundColor = 0
    var height = 0
    var width = 0

    var closeIcon = ""
    var bottomText: String? = null
    var bottomUrl: String? = null
    var dialogTag: String? = null

    /** The submit button's text colour on the ad login page; 0 keeps the page's own. */
    var buttonTextColor = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other shifts every later value. Null strings for the URL, close icon and title become
     * empty strings.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "") {
        closeIcon = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        height = parcel.readInt()
        width = parcel.readInt()
        backgroundColor = parcel.readInt()
        bottomText = parcel.readString()
        bottomUrl = parcel.readString()
        dialogTag = parcel.readString()
        buttonTextColor = parcel.readInt()
    }

    fun createBackgroundDrawable(): GradientDrawable? {
        if (backgroundColor == 0) {
            return null
        }
        // Both gradient stops use the same colour, which gives a solid fill. For example,
        // 0xFFFF0000 at each end paints plain red with 20dp corners.
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(backgroundColor, backgroundColor)
        )
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        drawable.cornerRadius = DensityUtils.dpToPx(20f).toFloat()
        return drawable
    }

    fun obtainViewModel(activity: FragmentActivity): AdLoginSessionViewModel {
        // The provider is scoped to the activity, so every call for the same activity gets the
        // same view model and overwrites its session with this one.
        val viewModel = ViewModelProvider(activity).get(AdLoginSessionViewModel::class.java)
        viewModel.session = this
        return viewModel
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adUrl)
        parcel.writeString(closeIcon)
        parcel.writeString(title)
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeInt(backgroundColor)
        parcel.writeString(bottomText)
        parcel.writeString(bottomUrl)
        parcel.writeString(dialogTag)
        parcel.writeInt(buttonTextColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdLoginSession> {

        override fun createFromParcel(parcel: Parcel): AdLoginSession {
            return AdLoginSession(parcel)
        }

        override fun newArray(size: Int): Array<AdLoginSession?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Has no setters for the bottom text, link, dialog tag or button text colour. build therefore
     * leaves the bottom text and link as empty strings, the dialog tag null and the button text
     * colour 0.
     */
    class AdLoginSessionBuilder(val adUrl: String) {
        private var title = ""
        private var backgroundColor = 0
        private var height = 0
        private var width = 0
        private var closeIcon = ""

        private var bottomText = ""
        private var bottomUrl = ""

        private var dialogTag: String? = null

        fun setTitle(title: String): AdLoginSessionBuilder {
            this.title = title
            return this
        }

        fun setCloseIcon(closeIcon: String): AdLoginSessionBuilder {
            this.closeIcon = closeIcon
            return this
        }

        fun setBackgroundColor(color: Int): AdLoginSessionBuilder {
            backgroundColor = color
            return this
        }

        fun setHeight(height: Int): AdLoginSessionBuilder {
            this.height = height
            return this
        }

        fun setWidth(width: Int): AdLoginSessionBuilder {
            this.width = width
            return this
        }

        fun build(): AdLoginSession {
            val session = AdLoginSession(adUrl)
            session.title = title
            session.backgroundColor = backgroundColor
            session.height = height
            session.width = width
            session.closeIcon = closeIcon
            session.bottomText = bottomText
            session.bottomUrl = bottomUrl
            session.dialogTag = dialogTag
            return session
        }
    }
}
