/*
 * Hosts the app's four tab pages in a swipe-disabled ViewPager2 driven by a bottom navigation bar,
 * and also handles update prompts, push launches, EventBus page switches and an oppo-channel
 * helper dialog. initView wires everything in a fixed order: network receiver, navigation (which
 * yields a badge view), pager and its listeners, the view model observer, EventBus registration,
 * then the launch intent. The update flow runs checkPhonePermission or the permission result into
 * fetchData, then into the view model's updateInfo observer, then into onUpdateResponse, which may
 * show a MarketDialog. Shared state lives in DataStoreUtil preferences: stored update version,
 * permission timestamp, isApplied and needDisappear. onDestroy undoes the EventBus and receiver
 * registrations made in initView.
 */
package com.renvozo.dalvovia.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.system.AppUtil
import app.system.DataReport
import app.system.log.AppLogger
import app.dialog.BaseDialog2
import app.dialog.MarketDialog
import app.dialog.OppoHelper
import app.image.util.SdkLog
import app.image.util.WebUrlUtils
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.renvozo.mtcpweb.LaunchWebParams
import com.renvozo.mtcpweb.WebViewActivity
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseBindingActivity
import com.renvozo.dalvovia.base.BaseResp
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.ActivityMainBinding
import com.renvozo.dalvovia.model.EventInfo
import com.renvozo.dalvovia.model.UpdateResponse
import com.renvozo.dalvovia.ui.ai.AiFragment
import com.renvozo.dalvovia.ui.home.HomeFragment
import com.renvozo.dalvovia.ui.me.MeFragment
import com.renvozo.dalvovia.ui.tool.ToolFragment
import com.renvozo.dalvovia.utilities.DataStoreUtil
import com.renvozo.dalvovia.widget.MBottomNavigationView
import com.renvozo.pushkit.sdk.MeituPush
import com.starii.snappass.receiver.NetworkChangeReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseBindingActivity<ActivityMainBinding>() {

    /**
     * Assigned only in setupViewModel, so calling fetchData or checkPhonePermission before
     * initView throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: MainViewModel
    /**
     * Registered in setupNetworkReceiver and unregistered in onDestroy.
     */
    private lateinit var networkChangeReceiver: NetworkChangeReceiver

    private var dialog: BaseDialog2? = null
    /**
     * Non-null only for channels starting with "oppo"; every use goes through ?. so other channels
     * skip the helper silently.
     */
    private var oppoHelper: OppoHelper? = null
    /**
     * While true, a denied permission still triggers fetchData inside the two-day window. Once the
     * window has elapsed it becomes false, so later calls on this activity instance skip fetching
     * until the activity is recreated.
     */
    private var pendingPermissionCheck = true

    /**
     * Keys are pager positions, and their order differs from the report codes: 1 is Me, 2 is Tool,
     * 3 is Ai. The fragment instances are created once, together with the activity.
     */
    private val fragments: Map<Int, Fragment> = mapOf(
        0 to HomeFragment(),
        1 to MeFragment(),
        2 to ToolFragment(),
        3 to AiFragment()
    )

    /**
     * setupViewPager needs the badge returned by initBottomNavigation, and the view model must
     * exist before anything can call fetchData.
     */
    override fun initView() {
        setupNetworkReceiver()
        val badge = initBottomNavigation()
        setupViewPager(badge)
        setupViewModel()
        EventBus.getDefault().register(this)
        handlePushIntent(intent)
        // Initialize oppoHelper only if channel starts with "oppo"
        if (AppUtil.getChannel(this).startsWith("oppo")) {
            // The helper is shown or dismissed later, in onResume, based on stored flags.
            oppoHelper = OppoHelper(this)
        }
    }

    // Setup broadcast receiver for network state changes
    private fun setupNetworkReceiver() {
        // Inside apply, this is the receiver, while registerReceiver resolves to the activity.
        networkChangeReceiver = NetworkChangeReceiver().apply {
            registerReceiver(this, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        binding.mainRootLayout.visibility = View.VISIBLE
    }

    // Initialize bottom navigation setup; returns the badge view added to the second item
    private fun initBottomNavigation(): View {
        val bottomNavigationView: MBottomNavigationView = binding.bottomNavigation
        // A null tint list keeps each icon's own colours instead of tinting them.
        bottomNavigationView.itemIconTintList = null

        // Disable long click for each navigation item
        bottomNavigationView.menu.apply {
            // Returning true consumes the long press, so items do nothing on long click.
            repeat(size()) { index ->
                findViewById<BottomNavigationItemView>(getItem(index).itemId).setOnLongClickListener { true }
            }
        }

        // Adding a badge to a navigation item
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        // Assumes child 0 of the navigation view is the menu view, and takes its second item. The
        // badge is hidden only when the tool tab is selected.
        val itemView = menuView.getChildAt(1) as BottomNavigationItemView
        val badge = LayoutInflater.from(this)
            .inflate(R.layout.meitu_sdk_comm_dot_new, bottomNavigationView, false)
        itemView.addView(badge)
        return badge
    }

    // Setup ViewPager for fragment switching
    private fun setupViewPager(badge: View) {
        val bottomNavigationView: MBottomNavigationView = binding.bottomNavigation
        val viewPager = binding.contentPager.apply {
            // A limit of 4 keeps every page alive instead of recreating it when the user switches
            // tabs.
            offscreenPageLimit = fragments.size
            // Swiping is off, so pages change only through setCurrentItem calls.
            isUserInputEnabled = false
            adapter = MainAdapter(this@MainActivity, fragments)
        }

        // Setup navigation item selection
        bottomNavigationView.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                // Tab report codes do not match pager positions. For example, Ai opens position 3
                // but reports "2", and Me opens position 1 but reports "3".
                R.id.aiFragment -> {
                    SdkLog.error("TAB_CLICK", "2")
                    viewPager.setCurrentItem(3, false)
                    DataReport.reportTabClick("2", DALVOVIAApplication.uuid)
                }
                R.id.meFragment -> {
                    SdkLog.error("TAB_CLICK", "3")
                    viewPager.setCurrentItem(1, false)
                    DataReport.reportTabClick("3", DALVOVIAApplication.uuid)
                }
                R.id.toolFragment -> {
                    SdkLog.error("TAB_CLICK", "1")
                    viewPager.setCurrentItem(2, false)
                    badge.visibility = View.GONE
                    DataReport.reportTabClick("1", DALVOVIAApplication.uuid)
                }
                R.id.homeFragment -> {
                    SdkLog.error("TAB_CLICK", "0")
                    viewPager.setCurrentItem(0, false)
                    DataReport.reportTabClick("0", DALVOVIAApplication.uuid)
                }
            }
            // Returning true lets the tapped item show as selected.
            true
        }

        // Update bottom navigation based on the page selected
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> {
                        SdkLog.error("PageExpose", "INDEX_HOME")
                        bottomNavigationView.menu.findItem(R.id.homeFragment).isChecked = true
                        DataReport.reportPageExpose("1", DALVOVIAApplication.uuid)
                    }
                    2 -> {
                        SdkLog.error("PageExpose", "INDEX_TOOL")
                        bottomNavigationView.menu.findItem(R.id.toolFragment).isChecked = true
                        DataReport.reportPageExpose("3", DALVOVIAApplication.uuid)
                    }
                    1 -> {
                        SdkLog.error("PageExpose", "INDEX_ME")
                        bottomNavigationView.menu.findItem(R.id.meFragment).isChecked = true
                        DataReport.reportPageExpose("2", DALVOVIAApplication.uuid)
                    }
                    3 -> {
                        SdkLog.error("PageExpose", "INDEX_AI")
                        bottomNavigationView.menu.findItem(R.id.aiFragment).isChecked = true
                        DataReport.reportPageExpose("4", DALVOVIAApplication.uuid)
                    }
                }
            }
        })
    }

    // Setup ViewModel and observe data changes
    private fun setupViewModel() {
        // Scoped to this activity, so the same view model survives configuration changes.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        viewModel.updateInfo.observe(this) { response ->
            onUpdateResponse(response)
        }
    }

    // Handling data after obtaining the app version number.
    private fun onUpdateResponse(resp: BaseResp<UpdateResponse>) {
        // Only the success state is handled; every other state is ignored.
        if (resp.dataState == DataState.STATE_SUCCESS) {
            // On success, data must be a non-null UpdateResponse, otherwise this cast throws.
            val response = resp.data as UpdateResponse
            if (response.update == 1) {
                lifecycleScope.launch(Dispatchers.Default) {
                    // Reads the first preferences emission off the main thread, then returns to
                    // Main to show the dialog.
                    val preferences = DataStoreUtil.readPreferences(this@MainActivity).first()
                    lifecycleScope.launch(Dispatchers.Main) {
                        // With stored "1.2" and offered "1.10", the parts compare 2 < 10, so the
                        // result is -1 and the dialog shows. A null stored version counts as all
                        // zeros.
                        if (compareVersions(preferences.updateVersion, response.upgradeVersion) < 0) {
                            MarketDialog(
                                this@MainActivity,
                                object : MarketDialog.MarketListener {
                                    // Only rating stores the offered version. Other ways of
                                    // closing the dialog store nothing, so a later response can
                                    // show it again.
                                    override fun onRate() {
                                        lifecycleScope.launch(Dispatchers.Default) {
                                            DataStoreUtil.updateVersion(
                                                this@MainActivity,
                                                response.upgradeVersion
                                            )
                                        }
                                    }
                                }).show()
                        }
                    }
                }
            }
        }
    }


    // Compares dot-separated versions part by part as numbers; missing or non-numeric parts count as 0.
    private fun compareVersions(a: String?, b: String?): Int {
        // An empty or null input splits to a single part that counts as 0. For example, "1.2" vs
        // "1.2.0" gives 0, and "1.a" vs "1.0" gives 0.
        val pa = a.orEmpty().split(".")
        val pb = b.orEmpty().split(".")
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first differing part decides the result, so "2.0" beats "1.99"; the sign comes
            // from Int.compareTo.
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    // Check READ_PHONE_STATE permission
    fun checkPhonePermission() {
        // Before Android M there are no runtime permissions, so the fetch runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_DENIED
            ) {
                lifecycleScope.launch(Dispatchers.Default) {
                    val preferences = DataStoreUtil.readPreferences(this@MainActivity).first()
                    lifecycleScope.launch(Dispatchers.Main) {
                        // If no timestamp has been stored yet (0), passed is huge and the first
                        // branch runs.
                        val passed =
                            System.currentTimeMillis() - preferences.readPhonePermissionTimestamp
                        // More than two days since the stored timestamp
                        if (passed > 24 * 60 * 60 * 1000 * 2) {
                            // The fetch is skipped on this call. Storing the current time restarts
                            // the two-day window.
                            pendingPermissionCheck = false
                            lifecycleScope.launch(Dispatchers.Default) {
                                DataStoreUtil.updateTimestamp(
                                    this@MainActivity, System.currentTimeMillis()
                                )
                            }
                        } else {
                            if (pendingPermissionCheck) {
                                fetchData()
                            }
                        }
                    }
                }
            } else {
                // Permission granted: fetch straight away.
                fetchData()
            }
        } else {
            fetchData()
        }
    }

    // Getting the version number of this app
    private fun fetchData() {
        // The result arrives asynchronously through the updateInfo observer set in setupViewModel.
        viewModel.checkUpdate()
    }

    /**
     * Delivered on the main thread. switchPage is used as the pager position with the default
     * smooth scroll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribe(info: EventInfo?) {
        info?.let {
            binding.contentPager.setCurrentItem(it.switchPage)
        }
    }

    /**
     * Acts only when the "push" extra is true. A missing "uri" extra still opens the web activity,
     * with an empty URL.
     */
    private fun handlePushIntent(intent: Intent) {
        AppLogger.debug("MainActivity", "fromPush: ")
        if (intent.getBooleanExtra(
                "push", false
            )
        ) {
            val stringExtra = intent.getStringExtra("uri")
            AppLogger.debug("MainActivity", "stringExtra: $stringExtra")
            startActivity(buildWebIntent(this, stringExtra))
        }
    }

    /**
     * Three cases. A "mtec" URI reads its url and share query parameters. An "http" prefix, which
     * also covers https, gets uuid and channel appended. Anything else, or null, yields an empty
     * URL.
     */
    private fun buildWebIntent(context: Context, uriString: String?): Intent {
        val param: LaunchWebParams
        AppLogger.debug("MainActivity", "uriString: $uriString")
        if (uriString != null) {
            if (uriString.startsWith("mtec")) {
                val ecUri = Uri.parse(uriString)
                val url = ecUri.getQueryParameter("url")
                val share = ecUri.getQueryParameter("share")
                val builder = LaunchWebParams.Builder(WebUrlUtils.encodeInvalidPercent(url), "")
                // The menu shows when share is missing, empty or "1". For example, share=0 hides
                // it.
                builder.setShowMenu(TextUtils.isEmpty(share) || "1" == share)
                param = builder.build()
            } else if (uriString.startsWith("http")) {
                val webUri = Uri.parse(uriString)
                val webUriBuilder = webUri.buildUpon()
                // The parameters are appended after any existing ones, so a query x=1 becomes
                // x=1&uuid=…&channel=….
                webUriBuilder.appendQueryParameter(
                    "uuid", DALVOVIAApplication.uuid
                )
                webUriBuilder.appendQueryParameter(
                    "channel", AppUtil.getChannel(context)
                )
                val newUri = webUriBuilder.build()
                AppLogger.debug("MainActivity", newUri.toString())
                param = LaunchWebParams.Builder(newUri.toString(), "").build()
            } else {
                param = LaunchWebParams.Builder("", "").build()
            }
        } else {
            param = LaunchWebParams.Builder("", "").build()
        }
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("param", param)
        return intent
    }

    fun reset() {
        // Jumps to the home position with smooth scroll; the page callback then re-checks the home
        // tab.
        binding.contentPager.setCurrentItem(0)
    }

    public override fun onDestroy() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Mirrors the registrations made in initView and setupNetworkReceiver; it runs before
        // super.onDestroy.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(networkChangeReceiver)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        AppLogger.debug("MainActivity", "onNewIntent: ")
        super.onNewIntent(intent)
        // Page-toggle intents jump to the "position" extra (default 0) without animation. Any
        // other intent is treated as a possible push.
        if (intent.getBooleanExtra("isPageToggle", false)) {
            binding.contentPager.setCurrentItem(
                intent.getIntExtra("position", 0),
                false
            )
        } else {
            handlePushIntent(intent)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Runs whatever the grant result. collect keeps listening for as long as
            // lifecycleScope is alive, so every preferences emission with an empty updateVersion
            // waits 2 s and fetches again.
            1000 -> {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                lifecycleScope.launch(Dispatchers.Default) {
                    DataStoreUtil.readPreferences(this@MainActivity).collect { value ->
                        if (TextUtils.isEmpty(value.updateVersion)) {
                            // Delay for 2 seconds
                            delay(2000)
                            fetchData()
                        }
                    }
                }
            }
        }
        // The superclass still receives every request code, including 1000.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * For the oppo channel, two independent flows run on each resume. The first dismisses the
     * helper when needDisappear is set, then clears the flag. The second shows the helper once and
     * sets both flags, so a later resume dismisses it. These CoroutineScope instances are not tied
     * to the activity lifecycle, so their work is not cancelled on destroy.
     */
    override fun onResume() {
        super.onResume()
        // Oppo channel: dismiss the helper dialog when the stored flag asks for it
        if (AppUtil.getChannel(this).startsWith("oppo")) {
            CoroutineScope(Dispatchers.IO).launch {
                val preferences = DataStoreUtil.readPreferences(applicationContext).first()
                if (preferences.needDisappear) {
                    CoroutineScope(Dispatchers.Main).launch {
                        oppoHelper?.dismiss()
                        CoroutineScope(Dispatchers.IO).launch {
                            DataStoreUtil.updateNeedDisappear(applicationContext, false)
                        }
                    }
                }
            }
        }
        AppLogger.debug("MainActivity", "channel: " + AppUtil.getChannel(this))
        if (AppUtil.getChannel(this).startsWith("oppo")) {
            AppLogger.debug("MainActivity", "request notification permission")
            // Requested on every resume for oppo channels, not just the first one.
            MeituPush.requestNotificationPermission(this)
            CoroutineScope(Dispatchers.IO).launch {
                AppLogger.debug("MainActivity", "isApplied: read isApplied")
                val preferences = DataStoreUtil.readPreferences(applicationContext).first()
                if (!preferences.isApplied) {
                    CoroutineScope(Dispatchers.Main).launch {
                        oppoHelper?.show()
                        CoroutineScope(Dispatchers.IO).launch {
                            AppLogger.debug("MainActivity", "isApplied: update isApplied")
                            DataStoreUtil.updateIsApplied(applicationContext, true)
                            DataStoreUtil.updateNeedDisappear(applicationContext, true)
                        }
                    }
                }
            }
        }
    }
}
