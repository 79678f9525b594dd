/*
 * Shows a message and a list of login-method entries carried by a MeltaZaLoginMethodBean. The bean
 * arrives as a serializable extra under one key that start and onCreate share. If the bean is
 * missing, the screen finishes. An empty message falls back to a default string, and the list gets
 * an adapter only when method_list is not null.
 */
package com.renvozo.library.account.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.MeltaZaLoginMethodBean
import com.renvozo.library.account.widget.MeltaZaNewTopBar

/**
 * 查询结果页
 */
class MeltaZaQueryResultActivity : BaseMeltaZaActivity() {

    companion object {
        fun start(context: Context, loginMethodBean: MeltaZaLoginMethodBean) {
            val intent = Intent(context, MeltaZaQueryResultActivity::class.java)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // This key must match the one read in onCreate, or the bean arrives as null and the
            // screen closes.
            intent.putExtra("login_method_bean", loginMethodBean)
            context.startActivity(intent)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_query_result_activity)

        findViewById<MeltaZaNewTopBar>(R.id.meltaza_login_top_bar)
            .setOnBackClickListener(::onBackClicked)

        val loginMethodBean =
            intent.getSerializableExtra("login_method_bean") as MeltaZaLoginMethodBean? ?: run {
                finish()
                return
            }

        var msg = loginMethodBean.response.msg
        // isEmpty is true for both null and "", so either one shows the default message.
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.meltaza_query_result_msg)
        }
        val methodList = loginMethodBean.response.method_list
        val listView = findViewById<ListView>(R.id.content_list)
        // A null method_list leaves the ListView with no adapter; an empty array gives an adapter
        // whose count is zero.
        methodList?.run {
            listView.adapter = MethodListAdapter(this)
        }

        findViewById<TextView>(R.id.tv_msg).text = msg
    }

    inner class MethodListAdapter(
        private val methodList: Array<MeltaZaLoginMethodBean.MethodBean>
    ) : BaseAdapter() {

        /**
         * Formats each row from the format resource, filling in the method and content of the
         * entry at that position.
         */
        override fun getItem(position: Int) =
            getString(
                R.string.meltaza_query_result_item,
                methodList[position].method, methodList[position].content
            )

        override fun getItemId(position: Int) = position.toLong()

        override fun getCount() = methodList.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // An existing convertView is reused; otherwise a row is inflated with attachToRoot set
            // to false, because the ListView adds the view itself.
            var view = convertView ?: LayoutInflater.from(this@MeltaZaQueryResultActivity)
                .inflate(R.layout.meltaza_query_result_item, parent, false)
            view.isEnabled = false
            // Text is set only when the row's root view is a TextView; any other root shows its
            // layout unchanged.
            if (view is TextView) {
                view.text = getItem(position)
            }
            return view
        }
    }
}
