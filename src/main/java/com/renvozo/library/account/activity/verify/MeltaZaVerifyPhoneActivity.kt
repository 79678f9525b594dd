/*
 * Runs the screen where the user enters an SMS code sent to a phone number. start() opens it for a
 * result and passes a serializable bean under "verify_data". onCreate sets the layout and calls
 * initView, which reads the bean, fills the subtitle and stores the bean in the view model. It
 * then reports a statistics event and puts NewMeltaZaSmsVerifyFragment in the container. Both the
 * top-bar back button and the hardware back key go first to that fragment through
 * dispatchKeyToFragment, and the activity finishes only when the fragment does not handle the key.
 */
package com.renvozo.library.account.activity.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity
import com.renvozo.library.account.activity.login.fragment.NewMeltaZaSmsVerifyFragment
import com.renvozo.library.account.activity.viewmodel.MeltaZaSmsViewModel
import com.renvozo.library.account.activity.viewmodel.PhoneVerifyViewModel
import com.renvozo.library.account.bean.MeltaZaVerifyPhoneDataBean
import com.renvozo.library.account.common.enums.SceneType
import com.renvozo.library.account.widget.MeltaZaNewTopBar
import app.login.navigation.KeyEventHandler
import account.network.AccountStatistics

class MeltaZaVerifyPhoneActivity : BaseAccountLoginRegisterActivity() {

    companion object {
        /**
         * The result comes back to the caller's onActivityResult under requestCode; a null bean is
         * allowed here, but initView then finishes the screen at once.
         */
        fun start(act: Activity, requestCode: Int, bean: MeltaZaVerifyPhoneDataBean?) {
            val intent = Intent(act, MeltaZaVerifyPhoneActivity::class.java)
            intent.putExtra("verify_data", bean)
            act.startActivityForResult(intent, requestCode)
        }
    }

    val viewModel: PhoneVerifyViewModel by lazy {
        // Fetched under the MeltaZaSmsViewModel key, so this cast holds only because the
        // factory below returns a PhoneVerifyViewModel for that key.
        ViewModelProvider(this)[MeltaZaSmsViewModel::class.java] as PhoneVerifyViewModel
    }

    /**
     * Returns 1 or 0 when the stored bean's from value is 1 or 0; with no stored bean or any other
     * value it uses the base class's id.
     */
    override fun getEventId(): Int {
        val bean = viewModel.verifyPhoneData
        return when {
            bean == null -> super.getEventId()
            bean.from == 1 -> 1
            bean.from == 0 -> 0
            else -> super.getEventId()
        }
    }

    /**
     * Overriding this property makes ViewModelProvider(this) use this factory. Only an exact
     * MeltaZaSmsViewModel request gets a PhoneVerifyViewModel; every other class is built by
     * AndroidViewModelFactory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return if (modelClass == MeltaZaSmsViewModel::class.java) {
                    PhoneVerifyViewModel(application) as T
                } else {
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_login_verify_phone_activity)
        val topBar = findViewById<MeltaZaNewTopBar>(R.id.meltaza_login_top_bar)
        // Uses the same fragment-first back path as onKeyDown, passing a null event.
        topBar.setOnBackClickListener { if (!dispatchKeyToFragment(KeyEvent.KEYCODE_BACK, null)) finish() }

        // Must follow setContentView, because initView looks up views in the inflated layout.
        initView()
    }

    fun initView() {
        val data =
            intent.getSerializableExtra("verify_data") as MeltaZaVerifyPhoneDataBean?
        when {
            // A missing or null bean closes the screen without adding the fragment.
            data == null -> finish()
            else -> {
                val tvSubTitle = findViewById<TextView>(R.id.tv_sub_title)
                tvSubTitle.text = getString(
                    R.string.accoun_verification_code_sent_via_sms,
                    data.getPhoneCC(),
                    data.getPhoneEncode()
                )
                // The bean is stored before the fragment is committed; getEventId also reads it
                // from here.
                viewModel.verifyPhoneData = data

                // A from value of 1 or 0 reports its own event ids; any other value reports
                // nothing.
                when {
                    data.getFrom() == 1 ->
                        AccountStatistics.reportEventBasic(
                            this,
                            SceneType.FULL_SCREEN,
                            "1",
                            "1",
                            "C1A1L2"
                        )

                    data.getFrom() == 0 ->
                        AccountStatistics.reportEventBasic(
                            this,
                            SceneType.FULL_SCREEN,
                            "4",
                            "1",
                            "C4A1L2"
                        )
                }

                // commitAllowingStateLoss does not throw if the state is already saved, but the
                // change can be lost if the activity is then recreated.
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_content,
                        NewMeltaZaSmsVerifyFragment.newInstance()
                    )
                    .commitAllowingStateLoss()
            }

        }
    }

    /**
     * When the activity is not finishing, back is always consumed (returns true), whether or not
     * the fragment handled it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && !isFinishing
        ) {
            if (!dispatchKeyToFragment(keyCode, event)) {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun dispatchKeyToFragment(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_content)
        // False when the container is empty or the fragment is not a KeyEventHandler.
        return fragment is KeyEventHandler && fragment.onKeyDown(keyCode, event)
    }
}
