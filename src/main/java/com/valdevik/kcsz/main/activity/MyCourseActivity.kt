/*
 * Hosts a tabbed pager of the user's courses: two MyCourseFragment pages built with the arguments
 * "0" and "1", and one page of collected courses, with tab labels taken from titles.
 */
package com.valdevik.kcsz.main.activity

import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.CollectionCourseFragment
import com.valdevik.kcsz.main.fragment.MyCourseFragment
import kotlinx.android.synthetic.main.activity_teacher_list.*

class MyCourseActivity : BaseActivity() {
    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }
    private val titles = arrayListOf("学习中的课程", "已完成的课程", "我收藏的课程")
    override fun getContentView(): Int {
        return R.layout.activity_teacher_list
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("我的课程", true)

        mViewPager.adapter = mAdapter
        // The order of the addData calls pairs each fragment with the title at the same index, and
        // notifyDataSetChanged runs once after all three pages are added.
        mAdapter.addData(MyCourseFragment.newInstance("0"), titles[0])
            .addData(MyCourseFragment.newInstance("1"), titles[1])
            .addData(CollectionCourseFragment(), titles[2])
            .notifyDataSetChanged()
        // The tab bar is linked after the adapter is filled, so it is built from the page titles.
        xTabLayout.setupWithViewPager(mViewPager)
    }


}
