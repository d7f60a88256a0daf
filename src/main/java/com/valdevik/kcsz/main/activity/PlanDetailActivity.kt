/*
 * Shows the title and body text passed in as the intent extras "title" and "content", with a back
 * button that closes the screen.
 */
package com.valdevik.kcsz.main.activity

import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_plan_detail.*

class PlanDetailActivity : BaseActivity() {
    // Read lazily in initView; a missing extra shows as empty text.
    private val title by lazy { intent.getStringExtra("title") ?: "" }
    private val content by lazy { intent.getStringExtra("content") ?: "" }

    override fun getContentView(): Int {
        return R.layout.activity_plan_detail
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, root)
        tv_title.text = title
        tv_content.text = content
    }

    override fun setListener() {
        iv_back.setOnClickListener { finish() }
    }

    companion object
}
