/*
 * Shows one note's title, time and body in three text views, reading them from intent extras. The
 * companion start method writes those extras under the same three keys, so the keys in start and
 * in the lazy reads must stay in step. A missing extra is shown as empty text rather than failing.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.core.base.BaseActivity

/**
 * 笔记详情页
 */
class NotesDetailActivity : BaseActivity() {
    private val titleText by lazy { intent.getStringExtra("title") ?: "" }
    private val timeText by lazy { intent.getStringExtra("time") ?: "" }
    private val bodyText by lazy { intent.getStringExtra("body") ?: "" }

    override fun getContentView() = R.layout.activity_learning_notes_detail

    override fun initView() {
        super.initView()
        // The root layout's padding is adjusted through StatusBarUtil before the texts are filled
        // in.
        StatusBarUtil.setPaddingSmart(activity, activity.findViewById<LinearLayout>(ViewIds.root))
        activity.findViewById<TextView>(ViewIds.tv_title).text = titleText
        activity.findViewById<TextView>(ViewIds.tv_time).text = timeText
        activity.findViewById<TextView>(ViewIds.tv_content).text = bodyText
    }

    override fun setListener() {
        // The back icon just finishes this activity, so the user returns to whichever screen
        // started it.
        activity.findViewById<ImageView>(ViewIds.iv_back).setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(context: Context, title: String, time: String, body: String) {
            val intent = Intent(context, NotesDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("time", time)
            intent.putExtra("body", body)
            context.startActivity(intent)
        }
    }
}
