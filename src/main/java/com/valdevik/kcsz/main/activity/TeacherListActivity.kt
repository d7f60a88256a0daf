/*
 * Shows a pager with one TeacherListFragment for each entry in titles, and binds an XTabLayout to
 * that pager so the tab labels are the titles given to the adapter.
 */
package com.valdevik.kcsz.main.activity

import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.TeacherListFragment

///////////////////////////////////////////////////////////////////////////
// 名师讲堂-列表页
///////////////////////////////////////////////////////////////////////////
class TeacherListActivity : BaseActivity() {

    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    /**
     * Each entry is both the argument to TeacherListFragment.newInstance and its tab label, and
     * the list order is the tab order.
     */
    private val titles = arrayListOf("中央党校(国家行政学院)", "地方党校(行政学院)","国内专家学者","国外专家学者")

    override fun getContentView(): Int = R.layout.activity_teacher_list

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("名师讲堂",true)

        findViewById<ViewPager>(ViewIds.mViewPager).adapter = mAdapter

        val fragment1  = TeacherListFragment.newInstance(titles[0])
        mAdapter.addData(fragment1,titles[0])
        val fragment2  = TeacherListFragment.newInstance(titles[1])
        mAdapter.addData(fragment2,titles[1])
        val fragment3  = TeacherListFragment.newInstance(titles[2])
        mAdapter.addData(fragment3,titles[2])
        val fragment4 =TeacherListFragment.newInstance(titles[3])
        // addData returns the adapter, so the one explicit refresh is chained onto the fourth add
        // and runs after all four pages are in place.
        mAdapter.addData(fragment4,titles[3]).notifyDataSetChanged()


        findViewById<XTabLayout>(ViewIds.xTabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.mViewPager))

        // Scrollable mode lets the four tabs keep their natural width instead of being squeezed to
        // fit the screen.
        findViewById<XTabLayout>(ViewIds.xTabLayout).tabMode = XTabLayout.MODE_SCROLLABLE

    }
}
