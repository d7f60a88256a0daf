/*
 * Shows the user's collections as three swipeable tabs, each backed by its own fragment. The pager
 * adapter is filled and notified before the tab layout is bound to the pager. Binding after that
 * lets the tabs take the fragment titles in the order they were added.
 */
package com.valdevik.kcsz.main.activity

import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.CollectionCaseFragment
import com.valdevik.kcsz.main.fragment.CollectionCourseFragment
import com.valdevik.kcsz.main.fragment.CollectionElementFragment
import kotlinx.android.synthetic.main.activity_collection.*

class CollectionActivity : BaseActivity() {
    override fun getContentView() = R.layout.activity_collection
    override fun hasToolbar() = true
    // Lazy so that it is built with the fragment manager only once the view is being set up.
    private val pagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    private fun setupPager() {
        mViewPager.adapter = pagerAdapter
        // addData returns the adapter, which allows the chain; tab order follows the order of
        // these calls.
        pagerAdapter.addData(CollectionElementFragment(), "思政元素")
            .addData(CollectionCaseFragment(), "教学案例")
            .addData(CollectionCourseFragment(), "名师视频")
            .notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initView() {
        super.initView()
        setToolbar(getString(R.string.my_collection), true)
        setupPager()
    }
}
