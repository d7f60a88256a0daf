/*
 * Shows the "about us" page under a toolbar with a back arrow. Two blocks are shown or hidden
 * according to a stored preference, the site line is written into tv_url, and tv_service becomes
 * an underlined link to the user agreement screen.
 */
package com.valdevik.kcsz.main.activity

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.core.base.BaseActivity
import org.jetbrains.anko.startActivity

class AboutActivity : BaseActivity() {
    override fun getContentView(): Int = R.layout.activity_about_us

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("关于我们", true)

        // Both views are hidden only when retryCount is exactly 0; any other value, negative
        // included, shows them.
        if (UserPreferences.instance.retryCount == 0) {
            findViewById<LinearLayout>(R.id.layout_zbdw).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cbdw).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_zbdw).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cbdw).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_url).text = String.format("官方网站：%s", "http://www.site.example/")
    }

    override fun setListener() {
        // Tapping the service text opens UserAgreementActivity through Anko's startActivity.
        findViewById<TextView>(R.id.tv_service).setOnClickListener {
            startActivity<UserAgreementActivity>()
        }
        findViewById<TextView>(R.id.tv_service).apply {
            // Assigning flags replaces every existing paint flag with underline alone, so
            // anti-aliasing has to be switched back on afterwards.
            this.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
            this.paint.isAntiAlias = true//抗锯齿
        }
    }
}
