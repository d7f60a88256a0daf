/*
 * Builds the teacher home screen: a pager holding two child pages with tabs bound to it, plus a
 * filter popup filled from category lists fetched over the network. initView sets up the pager,
 * then requests the lists. When they arrive, showFilterPopup creates the popup and wires its two
 * tag groups. Each tag tap updates one stored filter string and sends both strings together on the
 * bus, so the last choice in the other group is kept.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import android.widget.TabHost
import android.widget.TextView
import com.eightbitlab.rxbus.Bus
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.EventTypeBean
import com.valdevik.kcsz.bean.TypeBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.extension.launchNet
import kotlinx.android.synthetic.main.fragment_home_teacher.*

/**
 * 首页-老师
 */
class HomeTeacherFragment : BaseFragment() {

    private val api by lazy { RetrofitClient.getInstance().getService(HomeApi::class.java) }
    private val mAdapter by lazy { CommonPagerAdapter(childFragmentManager) }
    // Inflated once and reused, so both tag layouts are looked up inside the same view the popup
    // shows.
    private val popView by lazy { View.inflate(mContext, R.layout.pop_teacher, null) }

    // An empty string means no filter; the leading "全部" tag maps back to it.
    private var lectureFilter: String = ""//讲座筛选结果
    private var courseFilter: String = ""//课程筛选结果

    // Stays null until the type request succeeds.
    private var filterPopup: QMUIPopup? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_teacher
    }


    override fun initView() {
        mViewPager
                .run {
                    // Pages are added after the adapter is attached and followed by
                    // notifyDataSetChanged, so the pager and tabs pick them up.
                    setAdapter(mAdapter)
                    mAdapter
                            .addData(TeacherListFragment.newInstance(""), "专家讲师")
                            .addData(HomeHighCourseFragment.newInstance("", ""), "精品课程")
                            .notifyDataSetChanged()
                }
        // Runs after the pages exist, so the tabs take their titles from the adapter.
        xTabLayout.setupWithViewPager(mViewPager)
        loadTypes()
    }

    override fun setListener() {
        tv_filte
                .setOnClickListener(View.OnClickListener {
                    // Before the popup exists, the safe call makes a tap do nothing.
                    filterPopup?.show(tv_filte)
                })
    }

    // The request is tied to this fragment and its scope; only a successful TypeBean reaches
    // showFilterPopup.
    private fun loadTypes() {
        launchNet(
                this,
                api.typeShowAsync(),
                object : DialogCallback<TypeBean>() {
                    override fun handleResult(response: TypeBean) {
                        showFilterPopup(
                                response.lecture_list,
                                response.course_list
                        )
                    }
                },
                scope
        )
    }

    // Prepending "全部" shifts each real entry up by one, so tag positions index these same lists:
    // [A, B] becomes [全部, A, B], and tapping position 2 yields B.
    private fun showFilterPopup(lectures: MutableList<String>, courses: MutableList<String>) {
        lectures.add(0, "全部")
        courses.add(0, "全部")
        // The popup is only configured here; it is anchored to the filter button each time it is
        // shown.
        filterPopup = QMUIPopups.popup(mContext)
                .preferredDirection(1)
                .arrowSize(0, 0)
                .offsetX(QMUIDisplayHelper.dp2px(mContext, 0))
                .dimAmount(0.2f)
                .view(popView)
        val flowLayoutSchool: TagFlowLayout = popView.findViewById(R.id.mSchoolFlow)
        flowLayoutSchool.setAdapter(object : TagAdapter<String>(lectures) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val tv = View.inflate(mContext, R.layout.item_history, null) as TextView
                tv.text = t
                return tv
            }
        })
        flowLayoutSchool.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener, TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
            }

            // Sends the new lecture choice together with the current course filter, then closes
            // the popup.
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                lectureFilter = lectures[position]
                if (lectureFilter == "全部")
                    lectureFilter = ""
                Bus.send(EventTypeBean(lectureFilter, courseFilter))
                filterPopup?.dismiss()
                return false
            }
        })
        val flowLayoutCourse: TagFlowLayout = popView.findViewById(R.id.mCourseFlow)
        flowLayoutCourse.setAdapter(object : TagAdapter<String>(courses) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val tv = View.inflate(mContext, R.layout.item_history, null) as TextView
                tv.text = t
                return tv
            }
        })
        flowLayoutCourse.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener, TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
            }

            // Mirrors the lecture handler, keeping the current lecture filter alongside the new
            // course choice.
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                courseFilter = courses[position]
                if (courseFilter == "全部")
                    courseFilter = ""
                Bus.send(EventTypeBean(lectureFilter, courseFilter))
                filterPopup?.dismiss()
                return false
            }
        })
    }

}
