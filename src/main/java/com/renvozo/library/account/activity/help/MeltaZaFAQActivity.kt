/*
 * Shows the help screen for one category of common problems: the launcher packs an integer
 * category into the intent, and onCreate reads it back, has the view model load that category,
 * shows the result as the title and attaches the view model's adapter to the list.
 */
package com.renvozo.library.account.activity.help

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvozo.library.account.R
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.activity.help.viewmodel.MeltaZaFaqViewModel
import com.renvozo.library.account.widget.MeltaZaNewTopBar

/**
 * 常见问题排查
 */
class MeltaZaFAQActivity : BaseMeltaZaActivity() {

    companion object Launcher {

        fun start(context: Context, faqType: Int) {
            val intent = Intent(context, MeltaZaFAQActivity::class.java)
            intent.putExtra("faq_type", faqType)
            // A context that is not an Activity has no task of its own, so the new-task flag is
            // needed to start this screen from it.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
    private val viewModel by lazy {
        ViewModelProvider(this).get(MeltaZaFaqViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.meltaza_faq)
        findViewById<MeltaZaNewTopBar>(R.id.account_sdk_new_top_bar).setOnBackClickListener {
            onBackClick()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val tvFaqTitle = findViewById<TextView>(R.id.tv_faq_title)
        // A missing extra means category 1. The category is loaded before faqAdapter is read on
        // the next line.
        tvFaqTitle.setText(viewModel.loadFaqByType(intent.getIntExtra("faq_type", 1)))
        recyclerView.adapter = viewModel.faqAdapter
    }

    private fun onBackClick() {
        finish()
    }
}
