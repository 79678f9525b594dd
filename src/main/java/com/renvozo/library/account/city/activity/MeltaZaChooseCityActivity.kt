/*
 * Hosts a drill-down place picker and turns the user's choice into an activity result. onCreate
 * reads the extras written by createIntent and asks the activity-scoped ChooseCityViewModel for
 * the top-level list. It then shows that list in a MeltaZaChooseCityFragment inside lly_body. The
 * fragments write the final choice into viewModel.places, and the observer passes it to
 * onPlaceSelected. A null value cancels; otherwise the place is returned under "place", with a
 * "js_script" extra added when a handle_code was supplied.
 */
package com.renvozo.library.account.city.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import account.api.MeltaZa
import app.account.ui.AccountUiConfig
import app.account.ui.GsonUtil
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.bean.MeltaZaCityBean
import com.renvozo.library.account.city.util.MeltaZaPlace
import com.renvozo.library.account.city.viewmodel.ChooseCityViewModel
import com.renvozo.library.account.widget.MeltaZaMDTopBarView
import com.renvozo.library.account.widget.MeltaZaTopBar

/**
 * 选择国家地区（行政级别：国家-省/直辖市-市-县）
 */
class MeltaZaChooseCityActivity : BaseMeltaZaActivity() {

    /**
     * Keeps the click and result handlers as private functions that take the activity explicitly;
     * createIntent is the only non-private member here.
     */
    companion object {

        private fun onTopBarClick(activity: MeltaZaChooseCityActivity, view: View) {
            activity.onBackPressed()
        }

        private fun onLeftClick(activity: MeltaZaChooseCityActivity, view: View) {
            activity.onBackPressed()
        }

        /**
         * Every value emitted by viewModel.places ends the screen, because finish is called on
         * both the cancel and the success branch.
         */
        private fun onPlaceSelected(activity: MeltaZaChooseCityActivity, place: MeltaZaPlace?) {
            if (place == null) {
                activity.setResult(Activity.RESULT_CANCELED)
            } else {
                val intent = Intent()
                intent.putExtra("place", place)
                // handle_code is written by createIntent. When it is null or empty, the result
                // carries only the place and no script.
                val handle = activity.intent.getStringExtra("handle_code")
                if (!handle.isNullOrEmpty()) {
                    intent.putExtra("js_script", activity.buildJsCommand(handle, place))
                }
                activity.setResult(Activity.RESULT_OK, intent)
            }
            activity.finish()
        }

        /**
         * The extra keys written here must match the ones read back: "china_only" in onCreate and
         * "handle_code" in onPlaceSelected.
         */
        @JvmStatic
        fun createIntent(context: Context,
                         chinaStateMunicipality: Boolean,
                         country: MeltaZaPlace.Country?,
                         province: MeltaZaPlace.Province?,
                         city: MeltaZaPlace.City?,
                         handle: String?): Intent {
            return Intent(context, MeltaZaChooseCityActivity::class.java).apply {
                putExtra("china_only", chinaStateMunicipality)
                putExtra("country", country)
                putExtra("province", province)
                putExtra("city", city)
                putExtra("handle_code", handle)
            }
        }

    }

    /**
     * Created through ViewModelProvider on this activity. Fragments that call
     * ViewModelProvider(requireActivity()) therefore get this same instance, along with its
     * selected* fields and its places LiveData.
     */
    private val viewModel: ChooseCityViewModel by lazy {
        ViewModelProvider(this)[ChooseCityViewModel::class.java]
    }

    /**
     * Each level present in place copies its id, as a string, and its name into the bean; absent
     * levels keep the bean's defaults. For example, a place with only a country and a province
     * fills country, countryStr, province and provinceStr and leaves the city and county fields
     * untouched. handle is inserted into the script text as is, without quotes.
     */
    fun buildJsCommand(handle: String?, place: MeltaZaPlace): String {
        val data = MeltaZaCityBean().apply {
            place.country?.let {
                country = it.id.toString()
                countryStr = it.name
            }
            place.province?.let {
                province = it.id.toString()
                provinceStr = it.name
            }
            place.city?.let {
                city = it.id.toString()
                cityStr = it.name
            }
            place.county?.let {
                county = it.id.toString()
                countyStr = it.name
            }
        }
        val json = GsonUtil.toJson(data)
        return "javascript:WebviewJsBridge.postMessage({handler: $handle,data: $json});"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_choose_city)

        val topBarView: MeltaZaTopBar = findViewById(R.id.topbar)
        val mdTopBar = findViewById<MeltaZaMDTopBarView>(R.id.meltaza_topbar_md)
        val bodyLayout = findViewById<LinearLayout>(R.id.lly_body)

        topBarView.setTitle(resources.getString(R.string.meltaza_area))
        topBarView.setOnClickListener {
            onTopBarClick(this@MeltaZaChooseCityActivity, it)
        }
        mdTopBar.setOnLeftClickListener { onLeftClick(this@MeltaZaChooseCityActivity, it) }

        // With SMS login enabled, the material top bar replaces the plain one. lly_body sits in a
        // RelativeLayout, so it has to be re-anchored below the now-visible bar.
        if (AccountUiConfig.isSmsLoginEnabled()) {
            topBarView.isVisible = false
            mdTopBar.isVisible = true
            // 接入新的顶部导航栏后，底部布局的约束修改为相对于 mdTopBar 底部
            val bodyParams = bodyLayout.layoutParams as RelativeLayout.LayoutParams
            bodyParams.addRule(RelativeLayout.BELOW, mdTopBar.id)
            bodyLayout.layoutParams = bodyParams
            // 配置新的顶部导航栏
            MeltaZa.getTopBarListener()?.onTopBarReady(this, mdTopBar)
        } else {
            // 未接入新的顶部导航栏，隐藏
            mdTopBar.isVisible = false
            topBarView.isVisible = true
        }

        // A missing "china_only" extra reads as false. The returned list goes straight into the
        // first fragment's constructor.
        val places = viewModel.loadAreaList(intent.getBooleanExtra("china_only", false))

        // commitAllowingStateLoss lets the transaction go through without throwing even if the
        // activity's state has already been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.lly_body, MeltaZaChooseCityFragment(places))
                .commitAllowingStateLoss()

        // The fragments' click handlers set values on this LiveData; each value is forwarded to
        // onPlaceSelected.
        viewModel.places.observe(this) {
            onPlaceSelected(this@MeltaZaChooseCityActivity, it)
        }
    }
}
