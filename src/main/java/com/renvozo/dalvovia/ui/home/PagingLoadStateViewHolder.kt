/*
 * Inflates the load-state footer layout and sets its message text from a LoadState, choosing
 * either a loading string or an end-of-list string.
 */
package com.renvozo.dalvovia.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.databinding.ItemLoadStateFooterViewBinding

class PagingLoadStateViewHolder(private val binding: ItemLoadStateFooterViewBinding) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the view itself; parent still
         * supplies the context and layout params.
         */
        fun create(parent: ViewGroup): PagingLoadStateViewHolder {
            return PagingLoadStateViewHolder(ItemLoadStateFooterViewBinding.bind(
                LayoutInflater.from(parent.context).inflate(R.layout.item_load_state_footer_view, parent, false)
            ))
        }
    }

    /**
     * Only Loading, and NotLoading with endOfPaginationReached, change the text; Error and other
     * NotLoading states keep the text from an earlier bind, and the adapter does not show a plain
     * NotLoading row.
     */
    fun bindLoadState(loadState: LoadState) {
        when (loadState) {
            is LoadState.Loading -> {
                binding.messageText.text = binding.messageText.context.getString(R.string.pagination_progress_loading)
            }

            is LoadState.NotLoading -> {
                if (loadState.endOfPaginationReached) {
                    binding.messageText.text = binding.messageText.context.getString(R.string.pagination_end_of_list)
                }
            }

            else -> {
                // ignore
            }
        }
    }
}
