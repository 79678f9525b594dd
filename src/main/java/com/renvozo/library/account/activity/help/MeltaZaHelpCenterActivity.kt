/*
 * Builds the help center. The launchers store the caller's source code plus either an email or an
 * area code and phone number, and onCreate reads them back. It gives the view model a click
 * listener, then asks it to set up adapters for that source and attaches the quick-tool and FAQ
 * adapters to their lists. Each clicked item is matched by its string resource id and routed to
 * the login-method query, an FAQ category, the appeal flow or the logoff result screen.
 */
package com.renvozo.library.account.activity.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.login.helper.AccountAppealHelper
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.MeltaZaLoginMethodActivity
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.help.viewmodel.MeltaZaHelpCenterViewModel
import com.renvozo.library.account.util.login.QuerySession
import com.renvozo.library.account.widget.MeltaZaNewTopBar

/**
 * 帮助中心
 */
class MeltaZaHelpCenterActivity : BaseMeltaZaActivity() {

    companion object Launcher {
        /**
         * 启动帮助中心界面
         * @param context 启动Context
         * @param from 来源
         * @param email 邮箱
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, from: Int, email: String? = null) {
            // JvmOverloads also gives Java callers a form without email, which then stays null.
            val intent = Intent(context, MeltaZaHelpCenterActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("email", email)
            // As with the FAQ screen, a context that is not an Activity needs the new-task flag.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * Unlike start, this launcher stores no email, so the appeal flow later receives a null
         * email along with the area code and number.
         */
        fun startWithPhone(context: Context, from: Int, areaCode: String, phoneNumber: String) {
            val intent = Intent(context, MeltaZaHelpCenterActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("areaCode", areaCode)
            intent.putExtra("phoneNumber", phoneNumber)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access in onCreate; ViewModelProvider returns the same instance for this
     * activity across configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(MeltaZaHelpCenterViewModel::class.java)
    }

    /** Closes the keyboard before the appeal popup opens over this window. */
    fun onLoginForgetPassword() {
        hideKeyboard()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_help_center_activity)
        val rvQuickTools = findViewById<RecyclerView>(R.id.rv_quick_tools)
        val rvFaq = findViewById<RecyclerView>(R.id.rv_faq)
        findViewById<MeltaZaNewTopBar>(R.id.account_sdk_new_top_bar).setOnBackClickListener {
            onBackClick()
        }
        // Each extra is null when the launcher used did not set it. All three are captured by the
        // listener below and passed to the appeal flow unchanged.
        val email = intent?.getStringExtra("email")
        val areaCode = intent?.getStringExtra("areaCode")
        val phoneNumber = intent?.getStringExtra("phoneNumber")
        // The listener is assigned before setupAdapters runs on the view model.
        viewModel.onItemCLickListener = object : MeltaZaHelpCenterViewModel.OnItemClickListener {
            override fun onItemClick(stringId: Int) {
                // Items are matched by the string resource id they display, so a new item needs
                // its own branch here; an id without a branch does nothing.
                if (stringId == R.string.meltaza_query_login_method) {
                    // 前往查询登录方式
                    MeltaZaLoginMethodActivity.start(
                        this@MeltaZaHelpCenterActivity,
                        QuerySession(0)
                    )
                } else if (stringId == R.string.meltaza_query_bind_method) {
                    // 前往查询绑定方式
                    MeltaZaLoginMethodActivity.start(
                        this@MeltaZaHelpCenterActivity,
                        QuerySession(1)
                    )
                } else if (stringId == R.string.account_sdk_no_mobile_phone_verification_code_received) {
                    // 前往手机号收不到验证码 faq
                    MeltaZaFAQActivity.start(
                        this@MeltaZaHelpCenterActivity,
                        1
                    )
                } else if (stringId == R.string.account_sdk_no_email_verification_code_received) {
                    // 前往邮箱收不到验证码 faq
                    MeltaZaFAQActivity.start(
                        this@MeltaZaHelpCenterActivity,
                        2
                    )
                } else if (stringId == R.string.meltaza_login_forget_password) {
                    //前往账号申诉
                    this@MeltaZaHelpCenterActivity.onLoginForgetPassword()
                    // The window's root view is handed to the appeal helper along with whichever
                    // contact details the launcher supplied. The keyboard is closed first.
                    val bindViewWindow = this@MeltaZaHelpCenterActivity.window.decorView
                    AccountAppealHelper.startAppeal(this@MeltaZaHelpCenterActivity, bindViewWindow, areaCode, phoneNumber, email)
                } else if (stringId == R.string.account_sdk_query_logout_results) {
                    // 注销结果查询
                    MeltaZaLogoffResultActivity.Launcher.start(this@MeltaZaHelpCenterActivity)
                } else if (stringId == R.string.account_sdk_phone_or_email_is_registered) {
                    // The number passed to the FAQ screen picks the category: 1 and 2 for missing
                    // phone and email codes, and 3 for an already registered phone or email.
                    MeltaZaFAQActivity.start(
                        this@MeltaZaHelpCenterActivity,
                        3
                    )
                }
            }
        }
        // A missing "from" extra means source 1.
        viewModel.setupAdapters(intent.getIntExtra("from", 1))
        rvFaq.adapter = viewModel.faqAdapter
        rvQuickTools.adapter = viewModel.quickToolAdapter
        // Only the FAQ list gets the divider. If the drawable cannot be loaded, the decoration
        // keeps its default divider.
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.meltaza_faq_list_divider)?.let {
            itemDecoration.setDrawable(it)
        }
        rvFaq.addItemDecoration(itemDecoration)
    }

    private fun onBackClick() {
        finish()
    }
}
