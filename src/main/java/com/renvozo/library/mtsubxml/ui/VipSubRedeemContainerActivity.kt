/*
 * Shows an MDInfoDialog built from account balance data on top of an otherwise empty activity, and
 * closes the activity when the dialog is dismissed. start stores the theme and data in private
 * companion fields before launching, and onCreate reads them, so the data from the most recent
 * start call is what gets shown.
 */
package com.renvozo.library.mtsubxml.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.billing.model.AccountBalanceData
import com.renvozo.library.mtsubxml.base.BaseCompatActivity
import com.renvozo.library.mtsubxml.widget.MDInfoDialog

class VipSubRedeemContainerActivity : BaseCompatActivity() {
    companion object {
        private var rightInfo: AccountBalanceData? = null
        /**
         * Stays -1 until start sets a theme.
         */
        private var dialogTheme = -1
        private fun setRightInfo(accountBalanceData: AccountBalanceData) {
            rightInfo = accountBalanceData
        }

        private fun setDialogTheme(theme: Int) {
            this.dialogTheme = theme
        }

        fun start(activity: Activity, theme: Int, rightInfo: AccountBalanceData) {
            setDialogTheme(theme)
            setRightInfo(rightInfo)
            activity.startActivity(Intent(activity, VipSubRedeemContainerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any exception from building or showing the dialog finishes the activity. When rightInfo is null,
        // no dialog is created and the activity finishes.
        runCatching {
            rightInfo?.let {
                val dialog = MDInfoDialog(this, dialogTheme, it, object : MDInfoDialog.DismissListener {
                    override fun onDismiss() {
                        // Dismissing the dialog is the normal way this activity ends.
                        finish()
                    }
                })

                dialog.show()

            } ?: finish()
        }.onFailure { finish() }

    }
}
