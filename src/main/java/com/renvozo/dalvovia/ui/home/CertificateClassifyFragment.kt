/*
 * Shows the paged item list for one category, whose id and tab position are read from the
 * arguments that newInstance puts in. initView creates the view model and adapter and maps the
 * adapter's load states onto loadingView and the list. loadData reads the category id and collects
 * the view model's paged flow into that adapter, so it needs initView to have run first. On the
 * first resume only, the fragment at position 0 asks MainActivity to check the phone permission.
 */
package com.renvozo.dalvovia.ui.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.base.BaseFragment
import com.renvozo.dalvovia.databinding.FragmentCertificateClassifyBinding
import com.renvozo.dalvovia.ui.main.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 证件分类碎片
 */
class CertificateClassifyFragment : BaseFragment<FragmentCertificateClassifyBinding>() {
    private lateinit var viewModel: CertificateClassifyViewModel
    lateinit var adapter: CertificateClassifyAdapter
    private var categoryId = 0
    private var dataJob: Job? = null
    /**
     * Makes the permission check in onResume happen once per fragment instance.
     */
    private var firstResume = true
    /**
     * Set by the first refresh that produces items; after that, the listener no longer shows the
     * loading state 0 for an empty refresh.
     */
    private var isInitialized = false
    public override fun getLayoutId(): Int {
        return R.layout.fragment_certificate_classify
    }

    public override fun initView() {
        // Set before any load state arrives; the listener then moves it to 0, 2 or 3, or hides it.
        binding.loadingView.setState(1)
        // Retry reruns the failed page loads in the adapter.
        binding.loadingView.setLoadingHandler { adapter.retry() }
        viewModel =
            ViewModelProvider(this).get(CertificateClassifyViewModel::class.java)
        adapter = CertificateClassifyAdapter()
        // The footer adapter sits after the items and shows the state of appended pages.
        binding.recyclerView.adapter = adapter.withLoadStateFooter(PagingLoadStateAdapter())
        // While no items are loaded, the refresh state picks the loadingView state. Before
        // isInitialized, a loading refresh shows state 0; after it, or once a load ends with no
        // more pages, an empty result shows state 2 and hides the list.
        adapter.addLoadStateListener { loadState: CombinedLoadStates ->
            if (loadState.refresh is LoadState.NotLoading && adapter.itemCount == 0) {
                if (isInitialized || loadState.append.endOfPaginationReached) {
                    binding.loadingView.visibility = View.VISIBLE
                    binding.loadingView.setState(2)
                    binding.recyclerView.visibility = View.GONE
                }
            }
            if (loadState.refresh is LoadState.Loading && adapter.itemCount == 0) {
                if (!isInitialized) {
                    binding.loadingView.visibility = View.VISIBLE
                    binding.loadingView.setState(0)
                }
            }
            // This checks the source refresh state, so a failed network refresh with no rows shows
            // state 3, and a tap there calls retry.
            if (loadState.source.refresh is LoadState.Error && adapter.itemCount == 0) {
                binding.loadingView.visibility = View.VISIBLE
                binding.loadingView.setState(3)
            }
            // Once rows exist, the list is shown and loadingView is hidden, whatever state it was
            // in.
            if (loadState.source.refresh is LoadState.NotLoading && adapter.itemCount > 0) {
                isInitialized = true
                binding.recyclerView.visibility = View.VISIBLE
                binding.loadingView.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            // getInt returns 0 for a missing key, so arguments without "position" also take the
            // permission branch, while null arguments give a null position and skip it.
            val position = arguments?.getInt("position")
            if (position == 0) {
                (activity as MainActivity).checkPhonePermission()
            }
        }
    }

    public override fun loadData() {
        if (arguments != null) {
            // Without arguments, categoryId keeps its previous value, which starts at 0.
            categoryId = arguments!!.getInt("id")
        }
        // Cancelling stops a second call from leaving two collectors submitting to the same
        // adapter.
        dataJob?.cancel() // 取消 Job
        dataJob = lifecycleScope.launch {
            // collectLatest stops the running submitData when a newer PagingData arrives.
            viewModel.loadPagingData(categoryId).collectLatest { pagingData ->
                adapter.submitData(pagingData)
            }
        }

    }


    override fun onDestroy() {
        dataJob?.cancel() // 取消 Job
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * index is stored as "position" and used only for the first-resume permission check.
         */
        fun newInstance(classifyId: Int, index: Int): CertificateClassifyFragment {
            val fragment = CertificateClassifyFragment()
            val bundle = Bundle()
            bundle.putInt("id", classifyId)
            bundle.putInt("position", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
