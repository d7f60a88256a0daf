/*
 * Hosts a four-tab pager of exams: two ExamListFragment pages built with "0" and "1", a page of
 * collected exams and a page of collected questions. The tabs are labelled from titles in the same
 * order.
 */
package com.valdevik.kcsz.main.activity

import com.androidkun.xtablayout.XTabLayout
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.main.fragment.CollectionExamFragment
import com.valdevik.kcsz.main.fragment.CollectionQuestionsFragment
import com.valdevik.kcsz.main.fragment.ExamListFragment
import kotlinx.android.synthetic.main.activity_teacher_list.*

/**
 * 我的试卷
 */
class MyExamActivity : BaseActivity() {
    private val mAdapter: CommonPagerAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }
    private val titles = arrayListOf("学习中的试卷", "已完成的试卷", "我收藏的试卷", "我收藏的试题")
   override fun getContentView(): Int {
        return R.layout.activity_teacher_list
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("我的试卷", true)
        mViewPager.adapter = mAdapter
        // Each addData call pairs a fragment with the title at its index, so the titles list and
        // this chain must stay in the same order.
        mAdapter.addData(ExamListFragment.newInstance("0"), titles[0])
            .addData(ExamListFragment.newInstance("1"), titles[1])
            .addData(CollectionExamFragment(), titles[2])
            .addData(CollectionQuestionsFragment(), titles[3])
            .notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
        // Scrollable mode lets the four tabs scroll sideways instead of sharing the screen width.
        xTabLayout.tabMode = XTabLayout.MODE_SCROLLABLE
    }


}
