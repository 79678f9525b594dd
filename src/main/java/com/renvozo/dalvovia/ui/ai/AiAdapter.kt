/*
 * Binds the AI grid, turning each AiListInfo into one image tile loaded with Glide. setItems swaps
 * the list without a change notification, so the caller must attach or refresh the adapter
 * afterwards. AiFragment's static error flag decides the last tile's placeholder.
 */
package com.renvozo.dalvovia.ui.ai

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.dalvovia.DALVOVIAApplication
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.model.AiListInfo
import com.bumptech.glide.Glide
import app.system.DataReport
import app.webjump.WebLauncher

class AiAdapter : RecyclerView.Adapter<AiAdapter.ViewHolder>() {
    private var items: MutableList<AiListInfo> = mutableListOf()
    /**
     * Taken from the parent in onCreateViewHolder and later passed to WebLauncher.openUrl; it
     * stays null until the first holder is created.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_native_ui, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The last position gets the special placeholder unless loading failed. For example, with
        // four items and no error, positions 0–2 use the list default and position 3 uses the
        // special one.
        val defaultResId = if (position != itemCount - 1 || AiFragment.getDataError()) {
            R.drawable.ic_ai_list_default
        } else {
            R.drawable.ic_ai_special_default
        }
        Glide.with(holder.imageView.context)
            .asDrawable()
            .placeholder(defaultResId)
            .load(items[position].imageUrl)
            .into(holder.imageView)

        // The listener captures position at bind time. The last tile, and any item with a null
        // flag, neither reports a click nor opens a URL.
        holder.imageView.setOnClickListener {
            //埋点更新
            items[position].flag?.let { flag ->
                if (position < itemCount - 1) {
                    DataReport.reportMiniEntertainmentClick(flag, DALVOVIAApplication.uuid)
                    WebLauncher.openUrl(context, items[position].targetUrl)
                }
            }
        }
    }

    /**
     * 获取Item的数量
     */
    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: MutableList<AiListInfo>) {
        this.items = items
    }

    /**
     * 自定义ViewHolder类
     */
    class ViewHolder : RecyclerView.ViewHolder {
        val imageView: ImageView

        constructor(itemView: View) : super(itemView) {
            imageView = itemView.findViewById(R.id.iv_ai_list)
        }
    }
}
