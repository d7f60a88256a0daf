/*
 * Hosts three course lists in a tabbed pager: two MyCourseFragment pages built with "0" and "1",
 * and a CollectionCourseFragment page. Each page is labelled by the entry at the same index in
 * titles, and the XTabLayout is bound to the pager once the pages are in place.
 */
package com.valdevik.ecourse.main.activity

import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.ecourse.core.base.CommonPagerAdapter
import com.valdevik.ecourse.main.fragment.CollectionCourseFragment
import com.valdevik.ecourse.main.fragment.MyCourseFragment
import com.valdevik.kcsz.R

class MyCourseActivity : BaseActivity() {
    private val mAdapter: CommonPagerAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }
    /**
     * The order here must match the order of pages added in initView, because titles[i] labels the
     * i-th page.
     */
    private val titles = arrayListOf(
        "学习中的课程",
        "已完成的课程",
        "我收藏的课程"
    )

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("我的课程", true)
        val mViewPager = findViewById<ViewPager>(R.id.mViewPager)
        mViewPager.adapter = mAdapter
        // notifyDataSetChanged runs after the chain, so the pager sees all three pages at once.
        mAdapter.addData(MyCourseFragment.get("0"), titles[0])
            .addData(MyCourseFragment.get("1"), titles[1])
            .addData(CollectionCourseFragment(), titles[2])
            .notifyDataSetChanged()

        // The tab layout is bound after the adapter holds its pages, so the tabs take their titles
        // from it.
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }

    /**
     * The activity_teacher_list layout is used, so it must hold the mViewPager and xTabLayout
     * views looked up above.
     */
    override fun getContentView() = R.layout.activity_teacher_list
}
