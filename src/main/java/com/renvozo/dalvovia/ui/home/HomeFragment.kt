/*
 * Builds a home screen with a banner carousel, a collapsing header and a tab strip whose pages are
 * category lists. initView wires the views, the view model and the listeners, and must run before
 * loadData, which reads the lateinit homeViewModel. loadData requests banners and the type list
 * and observes both. Banners fill a shared list that the carousel adapter indexes into, and each
 * type list builds the tabs and pager through setupTypeTabs. Pull-to-refresh, tab reselection and
 * the retry button reload data, and the first two use selectedTab or the tab position to find a
 * page's fragment by tag.
 */
package com.renvozo.dalvovia.ui.home

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.image.util.WebUrlUtils
import app.sign.config.UrlConfig
import app.system.AppUtil
import app.system.DataReport
import app.system.StatusBarHelper
import app.webjump.WebLauncher
import app.pager.ProgressListener
import com.google.android.material.tabs.TabLayoutMediator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.renvozo.finance.utils.DeviceUtil
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseFragment
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.FragmentHomeBinding
import com.renvozo.dalvovia.model.BannerListResponse
import com.renvozo.dalvovia.model.TypeListResponse
import com.renvozo.dalvovia.widget.AppLoadingView
import com.renvozo.dalvovia.widget.banner.LineIndicator
import com.renvozo.dalvovia.widget.banner.adapter.ImageAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HomeFragment : BaseFragment<FragmentHomeBinding>() {

    private lateinit var homeViewModel: HomeViewModel
    private var refreshLayout: SmartRefreshLayout? = null
    private var loadingView: AppLoadingView? = null
    /**
     * Position of the tab last selected; the refresh listener uses it to find the page fragment
     * tagged "f" plus this position.
     */
    private var selectedTab = 0
    /**
     * 1 when the app bar is fully expanded, 2 when it is fully collapsed, 0 in between; this lets
     * the offset listener change the tab margin only on entering an end state, not on every offset
     * callback.
     */
    private var scrollState = 0
    private var bannerAdapter: ImageAdapter? = null
    /**
     * Shared with bannerAdapter through replaceItems, and the click listener reads it by adapter
     * position, so its order must match the adapter's items. From initView on, every update leaves
     * it with at least one entry.
     */
    private val banners = mutableListOf<BannerListResponse>()
    private var hasLoaded = false
    /**
     * Placeholder entry for when no banners arrive; the banner click handler ignores it through
     * its isDefault flag.
     */
    private val defaultBanner = BannerListResponse(isDefault = true)

    @SuppressLint("NotifyDataSetChanged")
    override fun loadData() {

        // Captured by the two header click listeners below. Each successful type list overwrites
        // it with pipHome, so a click opens whatever value arrived last.
        var photoUrl = ""

        homeViewModel.loadBannerList()
        homeViewModel.bannerListData.observe(this) {

            if (it.dataState == DataState.STATE_SUCCESS) {
                it.data.let {
                    // A success with null or empty data is handled like STATE_EMPTY: the carousel
                    // falls back to the single default banner instead of showing nothing.
                    if (!it.isNullOrEmpty()) {
                        banners.clear()
                        banners.addAll(it)
                    } else {
                        banners.clear()
                        banners.add(defaultBanner)
                    }
                    bannerAdapter?.replaceItems(banners)
                    bannerAdapter?.notifyDataSetChanged()
                }

            } else if (it.dataState == DataState.STATE_EMPTY) {
                banners.clear()
                banners.add(defaultBanner)
                bannerAdapter?.replaceItems(banners)
                bannerAdapter?.notifyDataSetChanged()
            }

            // Runs for every banner result, errors included, so the pull-to-refresh spinner stops
            // once the banner request answers, whatever its outcome.
            refreshLayout?.finishRefresh()
        }

        homeViewModel.loadTableList()
        homeViewModel.typeList.observe(this) {
            when (it.dataState) {
                DataState.STATE_SUCCESS -> {
                    (it.data as TypeListResponse)?.let {
                        setupTypeTabs(it)
                        photoUrl = it.pipHome
                    }

                }
                // setupTypeTabs sets this same state 2 for a success whose typeList is null or
                // empty.
                DataState.STATE_EMPTY -> {
                    loadingView?.setState(2)
                }
                DataState.STATE_ERROR -> {
                    loadingView?.setState(3)
                }
                else -> {
                }
            }
        }

        binding.setClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!AppUtil.isFastClick()){
                    WebLauncher.openUrl(context, UrlConfig.searchUrl())
                    DataReport.reportHomeSearchClick(DALVOVIAApplication.uuid)
                }
            }

        })

        binding.gifImage.setOnClickListener {
            if(!AppUtil.isFastClick()){

                WebLauncher.openUrl(activity, photoUrl)
                binding.gifImage.setImageResource(R.drawable.home_header_none)
                DataReport.reportHomePhotoClick(DALVOVIAApplication.uuid)
            }

        }
        binding.headerLayout.setOnClickListener {
            if(!AppUtil.isFastClick()){

                WebLauncher.openUrl(activity, photoUrl)
                // After the header is opened, its gif is replaced by a static image.
                binding.gifImage.setImageResource(R.drawable.home_header_none)

                // Unlike the gifImage click, this path also hides the divider.
                binding.divider.visibility = View.GONE
                DataReport.reportHomePhotoClick(DALVOVIAApplication.uuid)
            }

        }

    }

    override fun initView() {
        refreshLayout = binding.refreshLayout
        loadingView = binding.loadingView
        // Adds the status bar height to the layout's own top padding, so the content starts below
        // the status bar.
        binding.contentLayout.setPadding(
            binding.contentLayout.paddingLeft,
            binding.contentLayout.paddingTop + StatusBarHelper.getStatusBarHeight(),
            binding.contentLayout.paddingRight,
            binding.contentLayout.paddingBottom
        )
        // Must be assigned here, because loadData and the listeners below read this lateinit
        // property.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        // Reloads the banners, whose observer ends the refresh, and the visible page's list. "f"
        // plus the position matches the tag FragmentStateAdapter gives a page that has the default
        // item id.
        refreshLayout?.setOnRefreshListener {
            homeViewModel.loadBannerList()
            val index = selectedTab
            (childFragmentManager.findFragmentByTag("f$index") as CertificateClassifyFragment).adapter.refresh()
        }

        // Seeds the carousel with the placeholder, so the adapter is not empty before the first
        // banner response.
        banners.add(defaultBanner)
        // Null when the fragment has no context, in which case the banner gets a null indicator.
        val indicator: LineIndicator? = context?.let {
            LineIndicator(it)
                .apply {
                    setInactiveColor(ContextCompat.getColor(it, R.color.color_left_indicator))
                    setActiveColor(ContextCompat.getColor(it, R.color.color_theme))
                }
        }


        binding.banner.apply {
            setAutoPlay(true)
            setIndicator(indicator)
            setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
            setScrollDuration(800L)

            bannerAdapter = ImageAdapter().apply {
                setOnBannerClickListener(object: ProgressListener {
                    override fun onProgress(position: Int) {
                        // The position indexes banners directly, which holds because the adapter
                        // was last given this same list.
                        val banner = banners[position]
                        if(banner.isDefault) return
                        WebLauncher.openUrl(this@HomeFragment.context, banner.targetUrl)
                        // Every non-default banner opens its URL, but only URLs that pass one of
                        // the two WebUrlUtils checks are reported.
                        if(WebUrlUtils.isMtecUri(Uri.parse(banner.targetUrl)) || WebUrlUtils.isH5Url2(banner.targetUrl))
                            DataReport.reportHomeBannerClick(banner.flag, DALVOVIAApplication.uuid)
                    }

                })
            }

            bannerAdapter?.replaceItems(banners)
            setAdapter(bannerAdapter)
        }


        val tabLayout = binding.tabLayout
        val tabLayoutLinear = binding.tabLayoutLinear
        // verticalOffset is 0 when the app bar is fully expanded and reaches -totalScrollRange
        // when it is fully collapsed. For example, with a range of 300 px, -300 counts as
        // collapsed, while -150 only resets scrollState to 0.
        binding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            if (verticalOffset == 0) {
                if (scrollState != 1) {
                    val params = tabLayoutLinear.layoutParams as LinearLayout.LayoutParams
                    // When expanded, the tab row is pulled 12 dp up into the header; the collapsed
                    // branch puts it back to 0.
                    params.topMargin = DeviceUtil.dpToPx(-12f)
                    tabLayoutLinear.layoutParams = params
                    tabLayoutLinear.invalidate()
                }
                scrollState = 1
            } else if (Math.abs(verticalOffset) >= appBarLayout!!.totalScrollRange) {
                if (scrollState != 2) {
                    val params = tabLayoutLinear.layoutParams as LinearLayout.LayoutParams
                    params.topMargin = 0
                    tabLayoutLinear.layoutParams = params
                    tabLayoutLinear.invalidate()
                }
                scrollState = 2
            } else {
                scrollState = 0
            }
        })
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val typeImage = customView?.findViewById<ImageView>(R.id.load_type_image)
                // A selected tab's icon is fully opaque, while 0x7f below makes an unselected one
                // about half transparent, matching the alphas set when each icon loads.
                typeImage?.drawable?.alpha = 0xFF
                selectedTab = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab?.customView
                val typeImage = customView?.findViewById<ImageView>(R.id.load_type_image)
                typeImage?.drawable?.alpha = 0x7f
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

                val customView = tab?.customView
                val typeImage = customView?.findViewById<ImageView>(R.id.load_type_image)
                typeImage?.drawable?.alpha = 0xFF
                // Reselecting a tab reloads its page; any exception from the lookup, the cast or
                // the refresh is printed and ignored.
                try {
                    (childFragmentManager.findFragmentByTag("f" + tab!!.position) as CertificateClassifyFragment).adapter.refresh()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        loadingView?.setLoadingHandler(object : AppLoadingView.LoadingHandler {
            override fun onRetry() {
                homeViewModel.loadBannerList()
                homeViewModel.loadTableList()
                // Puts the loading view back to state 0 while both requests repeat; their
                // observers then set the next state.
                binding.loadingView.setState(0)
            }
        })
        activity?.let {
            Glide.with(this).load(R.drawable.home_jx).into(binding.iconImage)
        }
        binding.iconImage.setOnClickListener{
            DataReport.reportAppHomeJxClick()
            WebLauncher.openUrl(context, UrlConfig.refineUrl())}
    }

    /**
     * Called by the type list observer on each success, so every response replaces the pager
     * adapter and attaches a new TabLayoutMediator.
     */
    private fun setupTypeTabs(typeListResponse: TypeListResponse) {
        val infoList = typeListResponse.typeList
        if (infoList.isNullOrEmpty()) {
            loadingView?.setState(2)
            return
        }

        // setEnableRefresh(true) is called only for the first non-empty type list.
        if (!hasLoaded) {
            hasLoaded = true
            binding.refreshLayout.setEnableRefresh(true)
        }

        // 处理正常数据
        binding.loadingView.setState(1)

        val tabLayout = binding.tabLayout
        val viewPager = binding.viewPager
        // A limit equal to the page count keeps every page alive once it is created, so the tag
        // lookups in the refresh and reselect handlers can reach any visited page.
        viewPager.offscreenPageLimit = typeListResponse.typeList.size
        viewPager.adapter = HomePagerAdapter(this, typeListResponse.typeList)
        // For each position the mediator inflates a custom tab view that holds the type's icon and
        // name.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            val inflate = LayoutInflater.from(context).inflate(R.layout.layout_label_item, null)
            tab.customView = inflate
            val typeImage = inflate.findViewById<ImageView>(R.id.load_type_image)
            val typeName = inflate.findViewById<TextView>(R.id.load_type_name)
            Glide.with(this).asDrawable()
                .placeholder(R.drawable.default_error)
                .load(typeListResponse.typeList[position].iconUrl)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Tab 0 starts selected, so its icon is opaque and the others start at the
                        // unselected alpha.
                        if (position != 0)
                            resource.alpha = 0x7f
                        else
                            resource.alpha = 0xFF
                        typeImage.setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        typeImage.setImageResource(R.drawable.default_error)
                    }

                    // While the icon loads, the tab shows default_error; onLoadCleared does
                    // nothing, so the last image stays.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                        typeImage.setImageResource(R.drawable.default_error)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            typeName.setText(typeListResponse.typeList[position].name)
        }.attach()
    }


    override fun getLayoutId() = R.layout.fragment_home

}
