/*
 * Builds the two lists of a help-center screen, a set of quick tools and a list of frequently
 * asked questions, and feeds them to RecyclerViews. setupAdapters uses a type number to decide
 * which questions go into which list, then creates two QuickToolAdapter instances that differ only
 * in row layout. Each ViewHolder binds a question string and forwards taps to onItemCLickListener
 * with that string's resource id, so the listener must be set before any row is tapped. The
 * adapters and holders are inner classes, which gives them access to that listener in the view
 * model.
 */
package com.renvozo.library.account.activity.help.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R

class MeltaZaHelpCenterViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Both adapters are lateinit and exist only after setupAdapters has run; each call replaces
     * them.
     */
    lateinit var quickToolAdapter: QuickToolAdapter
    lateinit var faqAdapter: QuickToolAdapter
    /**
     * Receives the string resource id of the tapped entry; if a tap arrives before this is
     * assigned, the lateinit access throws.
     */
    lateinit var onItemCLickListener: OnItemClickListener
    /**
     * The two query entries always lead the quick tools, and the logout and registered entries
     * always end the FAQ list. Each listed type moves one of the mobile code, email code or forget
     * password questions into the quick tools. For example, type 5 gives quick tools login method,
     * bind method and email code, and FAQ mobile code, forget password, logout results and
     * registered. Any type outside 1 to 7 adds none of the three, so each list ends up with two
     * entries.
     */
    fun setupAdapters(type: Int) {

        val quickToolList = arrayListOf<Int>()
        val faqList = arrayListOf<Int>()
        quickToolList.add(R.string.meltaza_query_login_method)
        quickToolList.add(R.string.meltaza_query_bind_method)
        when (type) {
            1, 7 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.meltaza_login_forget_password)

            }
            2, 3 -> {
                quickToolList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.meltaza_login_forget_password)

            }
            4, 6 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                faqList.add(R.string.account_sdk_no_email_verification_code_received)
                quickToolList.add(R.string.meltaza_login_forget_password)

            }
            5 -> {
                faqList.add(R.string.account_sdk_no_mobile_phone_verification_code_received)
                quickToolList.add(R.string.account_sdk_no_email_verification_code_received)
                faqList.add(R.string.meltaza_login_forget_password)

            }
        }

        faqList.add(R.string.account_sdk_query_logout_results)
        faqList.add(R.string.account_sdk_phone_or_email_is_registered)
        faqAdapter =
            QuickToolAdapter(faqList, R.layout.meltaza_help_center_faq_item)
        quickToolAdapter =
            QuickToolAdapter(quickToolList, R.layout.meltaza_help_center_quick_tool_item)
    }

    /**
     * Serves both lists; layoutId decides which row layout is inflated and, through the views it
     * contains, which branch of ViewHolder.bind runs.
     */
    inner class QuickToolAdapter(
        private val items: List<Int>,
        @LayoutRes private val layoutId: Int
    ) :
        RecyclerView.Adapter<ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.run {
                bind(
                    holder.itemView.context,
                    res = items[position],
                    position
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(layoutId, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * iconView and indexView are null when the inflated layout has no view with that id.
     * tv_question must exist in every row layout, because questionView is non-null.
     */
    inner class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {


        var iconView: ImageView? = null
        val questionView: TextView = itemView.findViewById<TextView>(R.id.tv_question)
        var indexView: TextView? = null

        init {
            iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
            indexView = itemView.findViewById<TextView>(R.id.tv_question_index)
        }

        @SuppressLint("SetTextI18n")
        fun bind(context: Context, @StringRes res: Int, position: Int) {
            // A row without an icon is drawn as a numbered list entry that can be tapped anywhere.
            // A row with an icon is a quick tool whose icon and text are each tappable.
            if (iconView == null) {
                // Numbering starts at 1; for example, position 2 shows "3" plus the
                // account_sdk_comma string. The line is skipped when the layout has no index view.
                indexView?.text = "${position + 1}${context.getString(R.string.account_sdk_comma)}"
                questionView.text = context.getString(res)
                itemView.setOnClickListener {
                    onItemCLickListener.onItemClick(res)
                }
            } else {
                questionView.setText(res)
                // Chooses the icon by comparing the string id with the five known entries; any
                // other string sets no image here.
                when {
                    res == R.string.meltaza_login_forget_password -> {
                        iconView!!.setImageResource(R.drawable.meltaza_login_forget_password)
                    }
                    res == R.string.meltaza_query_login_method -> {
                        iconView!!.setImageResource(R.drawable.meltaza_query_login_method)
                    }
                    res == R.string.meltaza_query_bind_method -> {
                        iconView!!.setImageResource(R.drawable.meltaza_query_bind_method)
                    }
                    res == R.string.account_sdk_no_email_verification_code_received -> {
                        iconView!!.setImageResource(R.drawable.account_sdk_no_email_verification_code_received)
                    }
                    res == R.string.account_sdk_no_mobile_phone_verification_code_received -> {
                        iconView!!.setImageResource(R.drawable.account_sdk_no_mobile_phone_verification_code_received)
                    }

                }
                // Listeners are set on the icon and the text rather than on the whole row. They
                // are set again on every bind, so a recycled holder reports its current string.
                iconView!!.setOnClickListener {
                    onItemCLickListener.onItemClick(res)
                }
                questionView.setOnClickListener {
                    onItemCLickListener.onItemClick(res)
                }
            }

        }
    }

    /**
     * Called with the string resource id of the tapped question, which is the only identity an
     * entry carries.
     */
    interface OnItemClickListener {
        fun onItemClick(code: Int)
    }
}
