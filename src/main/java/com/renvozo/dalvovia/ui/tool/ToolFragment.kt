/*
 * Tool tab screen with an auto-looping banner and a three-column icon grid, both filled from one
 * ToolViewModel response. initView sizes parts of the layout from the screen width and builds the
 * banner, indicator, grid and retry handler; loadData then requests data and observes toolList,
 * whose results go through handleToolResponse. The banners list is shared: it is handed to the
 * banner adapter and read again by the banner click listener by position, so it is changed in
 * place and handed back to the adapter after each change. When no banners arrive, a single default
 * entry stands in so the banner still has a page.
 */
package com.renvozo.dalvovia.ui.tool

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.talnenix.ui.util.DensityUtils
import app.model.banner.BannerItem
import app.pager.ProgressListener
import app.system.DataReport
import app.system.log.AppLogger
import app.webjump.WebLauncher
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseFragment
import com.renvozo.dalvovia.base.BaseResp
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.FragmentToolBinding
import com.renvozo.dalvovia.model.ToolBannerInfo
import com.renvozo.dalvovia.model.ToolListRepo
import com.renvozo.dalvovia.widget.banner.adapter.ToolBannerAdapter

class ToolFragment : BaseFragment<FragmentToolBinding>() {

    private lateinit var toolViewModel: ToolViewModel

    private var bannerAdapter: ToolBannerAdapter? = null

    private var loadingView: IconListLoadingView? = null

    private var iconRecycler: RecyclerView? = null

    private var iconAdapter: IconAdapter? = null

    /**
     * Backing list for the banner, changed in place by handleToolResponse and indexed by the
     * banner click listener.
     */
    private val banners = mutableListOf<ToolBannerInfo>()

    /**
     * Single placeholder banner used when the response has no banners, is empty or failed.
     */
    private val emptyBanner = ToolBannerInfo(isDefault = true)

    /**
     * Success with banners replaces the banner list, otherwise the placeholder is used. Success
     * with icons fills and attaches the grid and hides the loading view, while success without
     * icons, STATE_EMPTY and STATE_ERROR all show the loading view. Only the first two of those
     * hide the reload text and set the load_error message; STATE_ERROR leaves both as they were.
     */
    private fun handleToolResponse(it: BaseResp<ToolListRepo>) {
        if (it.dataState == DataState.STATE_SUCCESS) {
            val bannerList = it.data?.toolBannerList
            if (!bannerList.isNullOrEmpty()) {
                banners.clear()
                banners.addAll(bannerList)
            } else {
                AppLogger.log("ToolFragment", "banner is null or empty")
                banners.clear()
                banners.add(emptyBanner)
            }
            bannerAdapter?.replaceItems(banners)
            bannerAdapter?.notifyDataSetChanged()
            val icons = mutableListOf<BannerItem>()
            val iconList = it.data?.toolIconList
            if (!iconList.isNullOrEmpty()) {
                for (icon in iconList) {
                    icons.add(
                        BannerItem(
                            icon.iconUrl ?: "",
                            icon.targetUrl ?: "",
                            icon.isHot ?: 0,
                            icon.name ?: "",
                            icon.flag ?: ""
                        )
                    )
                }
                iconAdapter?.icons = icons
                // The adapter is attached only here, after icons is set, so the grid stays empty
                // until a successful response with icons; setting it again rebinds every item.
                iconRecycler?.adapter = iconAdapter
                loadingView?.updateState(1)
            } else {
                AppLogger.log("ToolFragment", "iconList is null or empty")
                loadingView?.visibility = View.VISIBLE
                loadingView?.findViewById<TextView>(R.id.tv_reload)?.visibility =
                    View.INVISIBLE
                loadingView?.findViewById<TextView>(R.id.tv_error)?.text =
                    getString(R.string.load_error)
            }
        } else if (it.dataState == DataState.STATE_EMPTY) {
            AppLogger.log("ToolFragment", "data is empty")
            banners.clear()
            banners.add(emptyBanner)
            bannerAdapter?.replaceItems(banners)
            bannerAdapter?.notifyDataSetChanged()
            loadingView?.visibility = View.VISIBLE
            loadingView?.findViewById<TextView>(R.id.tv_reload)?.visibility =
                View.INVISIBLE
            loadingView?.findViewById<TextView>(R.id.tv_error)?.text = getString(R.string.load_error)
        } else if (it.dataState == DataState.STATE_ERROR) {
            AppLogger.log("ToolFragment", "data is error")
            banners.clear()
            banners.add(emptyBanner)
            bannerAdapter?.replaceItems(banners)
            bannerAdapter?.notifyDataSetChanged()
            loadingView?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_tool

    /**
     * toolViewModel is lateinit and assigned in initView, so this must run after initView.
     */
    override fun loadData() {
        toolViewModel.getToolInfo()
        toolViewModel.toolList.observe(this) {
            handleToolResponse(it)
        }
    }

    override fun initView() {
        AppLogger.log("ToolFragment", "initView")

        loadingView = binding.loadingView
        loadingView?.setLoadingHandler(object : IconListLoadingView.LoadingHandler {
            override fun onRetry() {
                toolViewModel.getToolInfo()
            }
        })

        val constraintSet = ConstraintSet()

        val screenWidth = resources.displayMetrics.widthPixels
        // For a 1080 px wide screen: top margin 1080 / 1.674 ≈ 645 px, shade height 1080 / 7.5 =
        // 144 px, banner height 1080 / 1.339 ≈ 806 px, each truncated by toInt.
        val marginToTop = screenWidth / 1.674
        AppLogger.log("ToolFragment", "marginToTop: $marginToTop")
        constraintSet.clone(binding.iconListLayoutId)
        constraintSet.connect(
            R.id.text_view_mini_tool,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            marginToTop.toInt()
        )
        val viewHeight = screenWidth / 7.5
        AppLogger.log("ToolFragment", "viewHeight: $viewHeight")
        constraintSet.constrainHeight(R.id.text_view_shade_day, viewHeight.toInt())
        constraintSet.applyTo(binding.iconListLayoutId)

        val bannerHeight = screenWidth / 1.339
        AppLogger.log("ToolFragment", "bannerHeight: $bannerHeight")
        constraintSet.constrainHeight(R.id.banner, bannerHeight.toInt())
        // The set still holds the earlier connect and shade height, so this second applyTo applies
        // them again along with the banner height.
        constraintSet.applyTo(binding.iconListLayoutId)

        toolViewModel = ViewModelProvider(this).get(ToolViewModel::class.java)
        // The indicator is null if the fragment has no context; the colors set here replace the
        // attribute defaults, since no AttributeSet is passed.
        val indicator = context?.let {
            ToolLineIndicator(it).apply {
                setInactiveColor(ContextCompat.getColor(it, R.color.Tip))
                setActiveColor(ContextCompat.getColor(it, R.color.Black))
            }
        }
        binding.banner.apply {
            isAutoLoop(true)
            setIndicator(indicator)
            setLoopTime(0)
            setScrollDuration(800)
        }
        bannerAdapter = ToolBannerAdapter()
        bannerAdapter?.replaceItems(banners)
        bannerAdapter?.setOnBannerClickListener(object : ProgressListener {
            override fun onProgress(position: Int) {
                val info = banners[position]
                WebLauncher.openUrl(context, info.targetUrl)

                DataReport.reportToolsBannerClick(info.flag.toString())
            }
        })
        binding.banner.setAdapter(bannerAdapter)

        iconRecycler = binding.recyclerView
        val layoutManager = GridLayoutManager(context, 3)
        iconRecycler?.layoutManager = layoutManager
        iconRecycler?.addItemDecoration(
            TopSpacingItemDecoration(DensityUtils.dpToPx(16))
        )
        iconAdapter = IconAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
