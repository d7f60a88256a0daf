/*
 * Builds the home screen: it pads the top bar for the status bar, fills a ViewPager with nine
 * titled child fragments, links the tab strip to that pager, and opens FastSearchActivity when the
 * search bar is tapped. The pager adapter uses childFragmentManager, so the pages live inside this
 * fragment, and the order of the addData calls sets the tab order.
 */
package com.valdevik.kcsz.main.fragment

import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.activity.FastSearchActivity

class HomeFragment : BaseFragment() {
    private val mAdapter : CommonPagerAdapter by lazy {CommonPagerAdapter(childFragmentManager)}
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }
    override fun initView() {
        StatusBarUtil.setPaddingSmart(mContext,requireView().findViewById<LinearLayout>(ViewIds.ll_top))
        requireView().findViewById<ViewPager>(ViewIds.mViewPager)!!.adapter = mAdapter
        mAdapter
            .addData(SelectFragment(),"精选")
            .addData(PartysHistoryFragment(),"党史学习教育")
            .addData(ZtjsFragment(),"专题竞赛")
            .addData(HomeModuleFragment(),"思政元素")
            .addData(HomeCaseFragment(),"教学案例")
            .addData(HomeTeacherFragment(),"名师讲堂")
            .addData(HomeImportantFragment(), "重点专题")
            .addData(HomeTextbookFragment(), "教材索引")
            .addData(DataRetrievalFragment(), "检索中心")
            .notifyDataSetChanged()

        // Linked only after the adapter is filled and notified, so the tabs can take the page
        // titles.
        requireView().findViewById<XTabLayout>(ViewIds.xTabLayout).setupWithViewPager(requireView().findViewById(ViewIds.mViewPager))
        requireView().findViewById<LinearLayout>(ViewIds.ll_search).setOnClickListener {
            FastSearchActivity.start(mContext)
        }
    }
}
