/*
 * Shows a toolbar and a two-tab pager of followed items, with one tab from FollowElementFragment
 * and one from FollowCaseFragment.
 */
package com.valdevik.kcsz.main.activity

import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.FollowCaseFragment
import com.valdevik.kcsz.main.fragment.FollowElementFragment
import kotlinx.android.synthetic.main.activity_collection.*

class MyFollowActivity : BaseActivity() {
    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    override fun getContentView(): Int {
        return R.layout.activity_collection
    }

    // Fills the adapter and refreshes it before linking the tab bar, so the tabs are created from
    // the two labels given here.
    private fun setupPager() {
        mViewPager.adapter = mAdapter
        mAdapter.addData(FollowElementFragment(), "思政元素")
            .addData(FollowCaseFragment(), "教学案例").notifyDataSetChanged()


        xTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initView() {
        // The base initView runs before the toolbar and the pager are set up.
        super.initView()
        setToolbar("我的关注", true)
        setupPager()
    }


    override fun hasToolbar(): Boolean {
        return true
    }
}
