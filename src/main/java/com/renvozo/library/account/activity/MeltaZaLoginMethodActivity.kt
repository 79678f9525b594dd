/*
 * Collects either an account name or an account ID and passes it to the phone-input screen. The
 * companion start method writes the QuerySession into the intent, and onCreate reads it back; if
 * that fails, the screen finishes before any view is wired. The accountNameMode flag is shared by
 * every step: it selects the hint, the switch label, the input type in toggleQueryMode, and which
 * bean field submitQuery fills. Pressing query builds a MeltaZaVerifyPhoneDataBean from the
 * session's verify source and the typed text.
 */
package com.renvozo.library.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.util.login.QuerySession
import com.renvozo.library.account.widget.AccountCustomButton
import com.renvozo.library.account.widget.AccountCustomTitleTextView
import com.renvozo.library.account.widget.MeltaZaClearEditText
import com.renvozo.library.account.widget.MeltaZaNewTopBar

/**
 * 登录方式查询页
 */
class MeltaZaLoginMethodActivity : BaseMeltaZaActivity() {

    companion object {
        fun start(context: Context, querySession: QuerySession) {
            val intent = Intent(context, MeltaZaLoginMethodActivity::class.java)
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // The session goes into the intent's extras, and onCreate depends on
            // QuerySession.deSerialize reading it back from the same intent.
            querySession.serialize(intent)
            context.startActivity(intent)
        }
    }

    lateinit var querySession: QuerySession

    /**
     * 是否按账号名查询（否则按账号ID查询）
     */
    private var accountNameMode: Boolean = false

    lateinit var etQueryId: MeltaZaClearEditText
    lateinit var btnSwitch: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_login_method_activity)

        // If no session can be read, the screen closes and returns early, so none of the later
        // view setup in onCreate runs.
        querySession = QuerySession.deSerialize(intent)?: run {
            finish()
            return
        }

        findViewById<MeltaZaNewTopBar>(R.id.meltaza_login_top_bar)
            .setOnBackClickListener(::onBackClicked)

        val titleView = findViewById<AccountCustomTitleTextView>(R.id.title_view)
        etQueryId = findViewById(R.id.et_query_id)
        etQueryId.requestFocus()
        val queryButton = findViewById<AccountCustomButton>(R.id.btn_query)
        queryButton.setButtonEnable(true)
        queryButton.setOnClickListener(::onQueryClicked)
        btnSwitch = findViewById(R.id.btn_switch)
        btnSwitch.setOnClickListener(::onSwitchClicked)

        // A zero resource id means the session sets no custom text, so the layout's default title
        // or button label stays.
        if (querySession.queryPageTitle != 0) {
            titleView.setText(querySession.queryPageTitle)
        }
        if (querySession.queryPageBtnTitle != 0) {
            queryButton.setText(querySession.queryPageBtnTitle)
        }

        // accountNameMode starts false, so the first hint and switch label are the ones for
        // account ID mode.
        etQueryId.setHint(querySession.getQueryHint(accountNameMode))
        btnSwitch.setText(querySession.getQueryPageSwitchBtnTitle(accountNameMode))
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onQueryClicked(view: View) {
        submitQuery()
    }

    private fun onSwitchClicked(view: View) {
        toggleQueryMode()
    }

    /**
     * 校验输入并跳转到输入手机号页
     */
    fun submitQuery() {
        val input = etQueryId.text.toString()
        // Empty input shows the current mode's hint as a toast and stays on this screen;
        // whitespace-only input is not empty and goes through.
        if (TextUtils.isEmpty(input)) {
            showCustomToast(getString(querySession.getQueryHint(accountNameMode)))
            return
        } else {
            val bean = MeltaZaVerifyPhoneDataBean().apply {
                from = querySession.getVerifyFrom()
                // Only name mode also writes the input into the shared querySession; in ID mode
                // the session is left unchanged and only the bean's accountId is set.
                if (accountNameMode) {
                    querySession.accountName = input
                    accountName = input
                } else {
                    accountId = input
                }
            }
            MeltaZaInputPhoneActivity.start(this, bean)
        }
    }

    /**
     * 在账号名与账号ID查询方式之间切换
     */
    fun toggleQueryMode() {
        accountNameMode = !accountNameMode
        etQueryId.setHint(querySession.getQueryHint(accountNameMode))
        // Name mode switches to a text keyboard, and ID mode switches to a numeric one.
        etQueryId.inputType = if (accountNameMode) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
        // Clearing the field keeps text typed under one mode from being submitted under the other.
        etQueryId.setText("")
        etQueryId.setHint(querySession.getQueryHint(accountNameMode))
        btnSwitch.setText(querySession.getQueryPageSwitchBtnTitle(accountNameMode))
    }
}
