/*
 * Tells DiffUtil that two SelectedInfo entries are the same row when their ids match, and that the
 * row is unchanged when the two entries are equal under ==.
 */
package app.ui.selection.diff

import androidx.recyclerview.widget.DiffUtil
import com.renvozo.dalvovia.model.SelectedInfo

class SelectedInfoDiffCallback : DiffUtil.ItemCallback<SelectedInfo>() {
    override fun areItemsTheSame(oldItem: SelectedInfo, newItem: SelectedInfo): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: SelectedInfo, newItem: SelectedInfo): Boolean {
        return oldItem == newItem
    }

}
