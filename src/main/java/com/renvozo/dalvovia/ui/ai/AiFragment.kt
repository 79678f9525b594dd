/*
 * Shows the AI tab: a banner carousel with a line indicator, and a two-column image grid below it,
 * both filled from one AiViewModel request. initView builds the views and adapters, loadData
 * starts the request and observes its result, and handleAiResp rewrites the banner list and grid
 * items for the success, empty and error states. bannerList is the same list the banner adapter is
 * given and that its click handler indexes into.
 */
package com.renvozo.dalvovia.ui.ai

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseFragment
import com.renvozo.dalvovia.base.BaseResp
import com.renvozo.dalvovia.base.DataState
import com.renvozo.dalvovia.databinding.FragmentAiBinding
import com.renvozo.dalvovia.model.AiBannerInfo
import com.renvozo.dalvovia.model.AiListInfo
import com.renvozo.dalvovia.model.AiRepo
import app.system.DataReport
import app.system.log.AppLogger
import app.webjump.WebLauncher
import app.pager.ProgressListener
import app.talnenix.ui.util.DensityUtils

class AiFragment: BaseFragment<FragmentAiBinding>() {
    private var aiAdapter: AiBannerAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AiAdapter? = null
    private val TAG: String = "AiFragment"
    private lateinit var aiViewModel: AiViewModel

    // banner数据
    private var bannerList: MutableList<AiBannerInfo> = ArrayList()

    //默认banner
    private var  defaultAiBanner = AiBannerInfo(isDefault = true)

    /**
     * sDataError is static so AiAdapter can read it without a fragment reference; it is set only
     * when a response reports STATE_ERROR.
     */
    companion object {
        // 标记数据是否加载出错
        private var sDataError = false

        fun getDataError(): Boolean {
            return sDataError
        }

    }

    override fun getLayoutId(): Int {
        AppLogger.d(TAG, "getLayoutId: ")
        return R.layout.fragment_ai
    }

    override fun loadData() {
        AppLogger.d(TAG, "initData: ")
        // aiViewModel is lateinit and assigned in initView, so this must run after initView. The
        // request starts before observing, and the observer is tied to this fragment's lifecycle.
        aiViewModel.getAiInfo()
        aiViewModel.getAiLiveData().observe(this){ aiResp ->
            handleAiResp(aiResp)
        }
    }

    override fun initView() {
        AppLogger.d(TAG, "initView: ")
        aiViewModel = ViewModelProvider(this).get(AiViewModel::class.java)

        //初始化Banner
        aiAdapter = AiBannerAdapter()
        aiAdapter?.replaceItems(bannerList)
        aiAdapter?.setOnBannerClickListener(object : ProgressListener {
            override fun onProgress(position: Int) {
                // Indexes bannerList by page position, so bannerList must match what the adapter
                // shows; every replaceItems call here passes bannerList itself.
                val banner = bannerList[position]
                WebLauncher.openUrl(this@AiFragment.getContext(), banner.targetUrl)
                banner.flag?.let { flag ->
                    //上报Banner点击数据
                    DataReport.reportBannerClick(flag, DALVOVIAApplication.uuid)
                }
            }
        })
        binding.banner.setAdapter(aiAdapter)

        //创建指示器
        val indicator = context?.let { it ->
            AiLineIndicator(it).apply {
                // Colors come from app resources. If the fragment has no context, the whole
                // indicator is null and setIndicator receives null.
                setNormalColor(ContextCompat.getColor(it, com.renvozo.dalvovia.R.color.ai_indicator_normal))
                setSelectedColor(ContextCompat.getColor(it, R.color.theme_blue))
            }
        }

        //将指示器设置给Banner
        binding.banner.setIndicator(indicator)

        //初始化Ai
        recyclerView =  binding.recyclerView
        val gridLayoutManager = GridLayoutManager(context, 2)
        recyclerView?.layoutManager = gridLayoutManager
        // 添加间距装饰器
        recyclerView?.addItemDecoration(AiSpacingItemDecoration(DensityUtils.dpToPx( 6)))
        // Created here but attached to recyclerView only once a response reaches handleAiResp.
        adapter = AiAdapter()
    }

    /**
     * 网络请求Model响应
     *
     * @param aiResp
     */
    private fun handleAiResp(aiResp: BaseResp<AiRepo>) {
        val dataState = aiResp.dataState
        if (dataState == DataState.STATE_SUCCESS) {
            AppLogger.d(TAG, "data state is success.")
            // 数据加载成功
            var aList: List<AiBannerInfo>? = aiResp.data?.aiBannerListInfo

            // A null or empty banner list from the server falls back to the single default banner,
            // which AiBannerAdapter draws from a local drawable.
            if (aList != null && aList.isNotEmpty()) {
                bannerList.clear()
                bannerList.addAll(aList)
            } else {
                bannerList.clear()
                bannerList.add(defaultAiBanner)
            }
            aiAdapter?.replaceItems(bannerList)
            aiAdapter?.notifyDataSetChanged()
            val listInfo: MutableList<AiListInfo>? = aiResp.data?.aiListInfo?.toMutableList()
            // Appends a blank entry so the grid ends with the special tile; for example, three
            // server items give four tiles, and the last is not clickable. If aiListInfo is null,
            // listInfo is null and the grid is left untouched.
            listInfo?.add(AiListInfo("", "", "", ""))

            if (listInfo != null && listInfo.isNotEmpty()) {
                adapter?.setItems(listInfo)
                //设置适配器
                recyclerView?.setAdapter(adapter)
            }

        } else {
            // 数据加载失败或者数据为空
            AppLogger.d(TAG, "data state is empty or error.")
            bannerList.clear()
            bannerList.add(defaultAiBanner)
            aiAdapter?.replaceItems(bannerList)
            aiAdapter?.notifyDataSetChanged()

            // On empty or error, the grid holds only the blank entry, so AiAdapter's last-position
            // rule makes it the sole, unclickable tile.
            val listInfo: MutableList<AiListInfo> = mutableListOf(AiListInfo("", "", "", ""))
            adapter?.setItems(listInfo)
            recyclerView?.adapter = adapter

            if (aiResp.dataState === DataState.STATE_ERROR) {
                sDataError = true
            }
        }
    }
}
