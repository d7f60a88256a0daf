/*
 * Hosts the app's main screen, inflated from activity_main. initView first initializes Bugly with
 * the application context and then builds the bottom navigation. Four tabs, each pairing a label,
 * two icon resources and a fragment, are chained onto the BottomView. The BottomView is then bound
 * to a NoScrollViewPager through the support fragment manager.
 */
package com.valdevik.ecourse.main

import com.tencent.bugly.Bugly
import com.valdevik.ecourse.ViewIds
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.ecourse.main.fragment.ClassifyFragment
import com.valdevik.ecourse.main.fragment.HomeFragment
import com.valdevik.ecourse.main.fragment.LearningProgressFragment
import com.valdevik.ecourse.main.fragment.MineFragment
import com.valdevik.ecourse.widget.BottomView
import com.valdevik.ecourse.widget.NoScrollViewPager
import com.valdevik.kcsz.R

class MainActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        /**
         * Bugly升级管理
         */
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true);

        initTabs()

    }

    private fun initTabs() {
        //底部导航
        findViewById<BottomView>(ViewIds.mBottomView).addRadioButton(getString(R.string.home), R.mipmap.top_1_1, R.mipmap.top_1, HomeFragment())
            .addRadioButton("分类导航", R.mipmap.top_2_2, R.mipmap.top_2, ClassifyFragment())
            .addRadioButton("学习中心", R.mipmap.top_3_3, R.mipmap.top_3, LearningProgressFragment())
            .addRadioButton(getString(R.string.me), R.mipmap.top_4_4, R.mipmap.top_4, MineFragment())
            .setupWithViewPager(findViewById<NoScrollViewPager>(ViewIds.mViewPager), supportFragmentManager)
    }
}
