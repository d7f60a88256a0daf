/*
 * Hosts the main screen: a bottom bar of five tabs that drives a non-swipeable view pager of
 * fragments, plus a press-back-twice rule for leaving the app. initView first initialises Bugly
 * crash reporting, then builds the bar. Each tab is registered with a label, a pair of icon
 * resources and its fragment, and only after that is the bar bound to the pager through the
 * support fragment manager. A single stored timestamp in onKeyDown decides whether a back press
 * just warns or closes the app.
 */
package com.valdevik.kcsz.main

import android.view.KeyEvent
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.tencent.bugly.Bugly
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.main.fragment.ClassifyFragment
import com.valdevik.kcsz.main.fragment.HomeFragment
import com.valdevik.kcsz.main.fragment.LearningProgressFragment
import com.valdevik.kcsz.main.fragment.MineFragment
import com.valdevik.kcsz.main.fragment.ThemeLearningFragment
import com.valdevik.kcsz.widget.BottomView
import com.valdevik.kcsz.widget.NoScrollViewPager

class MainActivity : BaseActivity() {
    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true)
        setupBottomView()
    }

    private fun setupBottomView() {
        // Tabs are added in display order: home, category navigation, topic learning, learning
        // centre, then the "me" tab in a separate call.
        findViewById<BottomView>(R.id.mBottomView)
                .addRadioButton(getString(R.string.home), R.mipmap.top_1_1, R.mipmap.top_1, HomeFragment())
                .addRadioButton("分类导航", R.mipmap.top_2_2, R.mipmap.top_2, ClassifyFragment())
                .addRadioButton("专题学习", R.mipmap.top_5_5, R.mipmap.top_5, ThemeLearningFragment())
                .addRadioButton("学习中心", R.mipmap.top_3_3, R.mipmap.top_3, LearningProgressFragment())
        findViewById<BottomView>(R.id.mBottomView)
                .addRadioButton(getString(R.string.me), R.mipmap.top_4_4, R.mipmap.top_4, MineFragment())
        // Binding runs after all five addRadioButton calls, so the pager is handed the full set of
        // tab fragments.
        findViewById<BottomView>(R.id.mBottomView)
                .setupWithViewPager(findViewById<NoScrollViewPager>(R.id.mViewPager), supportFragmentManager)
    }

    private var lastBackPressTime: Long = 0
    /**
     * A back press more than 2000 ms after the recorded one shows a "press again to exit" toast,
     * stores the time and consumes the event. A second press within 2000 ms, e.g. 1500 ms later,
     * finishes all activities and passes the key on. Because the field starts at 0, the first
     * press always warns.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = System.currentTimeMillis()
                true
            } else {
                ActivityUtils.finishAllActivities()
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
