/*
 * Supplies the load-state footer row of a paged list, creating and binding it through
 * PagingLoadStateViewHolder.
 */
package com.renvozo.dalvovia.ui.home

import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter

class PagingLoadStateAdapter : LoadStateAdapter<PagingLoadStateViewHolder>() {
    /**
     * Paging's default shows the row only for Loading and Error; this adds NotLoading with
     * endOfPaginationReached so the row stays visible after the last page.
     */
    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        return super.displayLoadStateAsItem(loadState) || (loadState is LoadState.NotLoading && loadState.endOfPaginationReached)
    }

    override fun onBindViewHolder(holder: PagingLoadStateViewHolder, loadState: LoadState) {
        holder.bindLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): PagingLoadStateViewHolder {
        return PagingLoadStateViewHolder.create(parent)
    }
}
