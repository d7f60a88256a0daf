/*
 * Shows the about-us screen under a toolbar. initView shows or hides the organizer block and its
 * text from AppConfig's organizerFlag, then fills in the website line. setListener underlines the
 * service text and opens UserAgreementActivity when it is tapped.
 */
package com.valdevik.ecourse.main.activity

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valdevik.ecourse.AppConfig
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.kcsz.R
import org.jetbrains.anko.startActivity

/**
 * 关于我们
 */
class AboutActivity : BaseActivity() {
    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.activity_about_us
    }


    override fun setListener() {
        findViewById<TextView>(ViewIds.tv_service).setOnClickListener {
            startActivity<UserAgreementActivity>()
        }
        // Assigning flags replaces every paint flag the view had, anti-aliasing included, which is
        // why the next line switches anti-aliasing back on.
        findViewById<TextView>(ViewIds.tv_service).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(ViewIds.tv_service).paint.isAntiAlias = true
    }

    override fun initView() {
        setToolbar("关于我们", true)
        // A flag of 0 hides both views and any other value shows them. Visibility is set in both
        // branches, so neither view is left at its layout default.
        if (AppConfig.current.organizerFlag() == 0) {
            findViewById<LinearLayout>(ViewIds.layout_zbdw).visibility = View.GONE
            findViewById<TextView>(ViewIds.tv_cbdw).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ViewIds.layout_zbdw).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.tv_cbdw).visibility = View.VISIBLE
        }
        findViewById<TextView>(ViewIds.tv_url).text = String.format("官方网站：%s", "http://www.site.example/")
    }
}
