/*
 * Links an image load to the ad login: once Glide finishes or fails loading the popup image, the
 * popup config is copied into an AdLoginSessionBuilder and the ad login starts through MeltaZa.
 * Colour strings go through the listener's parseColor, so invalid values become 0, and empty or
 * null config fields leave the builder defaults. The web callback is stored in the shared
 * pendingCallback, where the listener's events later answer it.
 */
package com.renvozo.library.account.open

import android.content.Context
import android.graphics.drawable.Drawable
import g.p.x.registry.HandlerRegistry
import account.api.MeltaZa
import app.util.PopupConfig
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Receives the loaded popup image. The drawable itself is unused: its arrival, or a failed load,
 * only triggers the ad login.
 */
class AdLoginSessionTarget(
    private val popupConfig: PopupConfig,
    private val listener: DefaultMTAccountLoginListener,
    private val accountCallback: HandlerRegistry.Callback?,
    private val context: Context
) : CustomTarget<Drawable>() {

    /**
     * Nothing to release, because the drawable is never kept.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        startLogin()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        startLogin()
    }

    private fun startLogin() {
        val builder = AdLoginSession.AdLoginSessionBuilder(popupConfig.popupTitleImage);
        if (!popupConfig.popupOkBgColor.isNullOrEmpty()) {
            builder.setBackgroundColor(
                listener.parseColor(popupConfig.popupOkBgColor!!)
            )
        }
        // The parsed colour int is stored through setHeight; the next block stores the other text
        // colour through setWidth in the same way.
        if (!popupConfig.popupOkTextColor.isNullOrEmpty()) {
            builder.setHeight(
                listener.parseColor(popupConfig.popupOkTextColor!!)
            )
        }
        if (!popupConfig.popupOtherTextColor.isNullOrEmpty()) {
            builder.setWidth(
                listener.parseColor(popupConfig.popupOtherTextColor!!)
            )
        }

        if (!popupConfig.popupCloseIcon.isNullOrEmpty()) {
            builder.setCloseIcon(popupConfig.popupCloseIcon!!)
        }
        if (!popupConfig.popupOkText.isNullOrEmpty()) {
            builder.setTitle(popupConfig.popupOkText!!)
        }
        // Set just before the login starts, whether or not the image loaded.
        DefaultMTAccountLoginListener.pendingCallback = accountCallback
        MeltaZa.startAdLogin(context, builder)
    }
}
