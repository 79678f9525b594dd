package app.account.ui

import android.view.View

/** Layout changes of the login pages, in pixels and view ids (see [LoginCallback]). */
fun View.setTopMargin(px: Int) = LoginCallback.setMarginTop(this, px.toFloat())

fun View.setBottomMargin(px: Int) = LoginCallback.setMarginBottom(this, px.toFloat())

fun View.setTopToBottomOf(viewId: Int) = LoginCallback.setConstraintToView(this, viewId)

fun View.alignTopToBottomOf(viewId: Int) = LoginCallback.setConstraintToView(this, viewId)
