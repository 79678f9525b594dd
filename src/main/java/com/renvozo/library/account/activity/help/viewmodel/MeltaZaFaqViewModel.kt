/*
 * Builds the list of numbered question-and-answer entries for one help topic and shows them in a
 * RecyclerView. A caller passes a topic number to loadFaqByType. That method fills a list of
 * FaqBean string-resource pairs, stores a new FaqAdapter built from that list in faqAdapter, and
 * returns the topic's title resource. The adapter then inflates one row per entry and fills its
 * three text views through ViewHolder. Because faqAdapter is lateinit, loadFaqByType must run
 * before anything reads the adapter.
 */
package com.renvozo.library.account.activity.help.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R

class MeltaZaFaqViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Replaced with a new adapter on each loadFaqByType call; reading it before the first call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var faqAdapter: FaqAdapter

    /**
     * Returns the title string resource for the chosen topic and rebuilds faqAdapter as a side
     * effect. Only 2 and 3 have their own topics: type 2 yields two email entries and the email
     * title, while 0, 1 or any other number falls to the four mobile entries.
     */
    @StringRes
    fun loadFaqByType(type: Int): Int {
        val faqBeans = arrayListOf<FaqBean>()
        // Declared without a value; each branch of the when assigns it exactly once, which is what
        // lets the compiler accept the return below.
        val type_name_res: Int
        when (type) {
            2 -> {
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_email_verification_code_answer_1,
                                R.string.account_sdk_faq_email_verification_code_answer_desc_1
                        )
                )
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_email_verification_code_answer_2,
                                R.string.account_sdk_faq_email_verification_code_answer_desc_2
                        )
                )
                type_name_res = R.string.account_sdk_faq_email_verification_code_title
            }
            3 -> {
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_phone_or_email_is_registered_answer_1,
                                R.string.account_sdk_faq_phone_or_email_is_registered_answer_desc_1
                        )
                )
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_phone_or_email_is_registered_answer_2,
                                R.string.account_sdk_faq_phone_or_email_is_registered_answer_desc_2
                        )
                )
                type_name_res = R.string.account_sdk_faq_phone_or_email_is_registered_title
            }
            // Any other type shows the mobile verification code FAQ
            else -> {
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_mobile_verification_code_answer_1,
                                R.string.account_sdk_faq_mobile_verification_code_answer_desc_1
                        )
                )
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_mobile_verification_code_answer_2,
                                R.string.account_sdk_faq_mobile_verification_code_answer_desc_2
                        )
                )
                // A desc of 0 marks an entry with no description; the adapter hides that row's
                // description view for it.
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_mobile_verification_code_answer_3,
                                0
                        )
                )
                faqBeans.add(
                        FaqBean(
                                R.string.account_sdk_faq_mobile_verification_code_answer_4,
                                0
                        )
                )
                type_name_res = R.string.account_sdk_faq_mobile_verification_code_title
            }
        }
        faqAdapter = FaqAdapter(faqBeans)
        return type_name_res
    }

    class FaqAdapter(private val items: List<FaqBean>) : RecyclerView.Adapter<ViewHolder>() {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val faqBean = items[position]
            val context = holder.answerView.context
            // Rows are numbered from 1, so position 0 shows "1" followed by the account_sdk_comma
            // string; the lint suppression covers this text built in code.
            holder.indexView.text = "${position + 1}${context.getString(R.string.account_sdk_comma)}"
            holder.answerView.setText(faqBean.answer)
            // Any resource id above zero counts as a description. Both branches set visibility
            // because a recycled holder may still carry the visibility left by an earlier row, and
            // GONE frees the space the view took.
            if (faqBean.desc > 0) {
                holder.descView.setText(faqBean.desc)
                holder.descView.visibility = View.VISIBLE
            } else {
                holder.descView.visibility = View.GONE
            }
        }

        /**
         * Passes the parent so the row's layout params resolve, with attachToRoot false because
         * RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.meltaza_faq_item, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    /**
     * Looks up the three text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val indexView = itemView.findViewById<TextView>(R.id.tv_faq_answer_index)
        val answerView = itemView.findViewById<TextView>(R.id.tv_faq_answer)
        val descView = itemView.findViewById<TextView>(R.id.tv_faq_answer_desc)
    }

    /**
     * Pair of string resource ids: answer is always shown, desc only when it is positive.
     */
    data class FaqBean(@StringRes val answer: Int, @StringRes val desc: Int)
}
