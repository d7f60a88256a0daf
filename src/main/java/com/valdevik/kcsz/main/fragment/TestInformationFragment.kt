/*
 * Fetches exam information for one course and shows it as a list of collapsible sections, each
 * with a header and one body row. initView attaches the layout manager and adapter to the sticky
 * section layout and turns off both refresh gestures. initData sends the request with the course
 * id taken from the fragment arguments. The result handler builds thirteen sections in a fixed
 * order and passes them to the same adapter instance that initView attached. The lazy fields
 * ensure that both methods share one adapter and one layout manager.
 */
package com.valdevik.kcsz.main.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.TestInformationBean
import com.valdevik.kcsz.bean.TestInformationHeadBean
import com.valdevik.kcsz.bean.TestInformationSectionBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.TestInformationAdapter

class TestInformationFragment : BaseFragment() {
    companion object

    /**
     * Falls back to an empty string when there are no arguments or no "courseId" key, so the
     * request is still sent with that value.
     */
    private val courseId by lazy { arguments?.getString("courseId") ?: "" }

    /**
     * Built on first access, which happens when initData creates the request.
     */
    private val api by lazy { RetrofitClient.instance.create(VideoApi::class.java) }

    /**
     * Lazy, so the manager passed to the section layout in initView is created once and reused.
     */
    private val mLayoutManager by lazy {
        LinearLayoutManager(mContext)
    }

    /**
     * The same adapter instance is attached in initView and filled in the result handler, so
     * setData updates what is already on screen.
     */
    private val mAdapter by lazy {
        TestInformationAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_test_information
    }

    /**
     * The request is built here and handed to launchNet together with the callback and the
     * fragment's scope. The list is only filled from inside handleResult.
     */
    override fun initData() {
        launchNet(
            this,
            api.testInformationAsync(
                courseId = courseId
            ), object : DialogCallback<TestInformationBean>() {
                override fun handleResult(result: TestInformationBean) {
                    // One section per field, each with a single content row
                    val groups = ArrayList<QMUISection<TestInformationHeadBean, TestInformationSectionBean>>()
                    // orEmpty turns a null field into an empty string, so every section is still
                    // added and the header order never changes. For example, a null typeName still
                    // gives a first section with an empty body row.
                    groups.add(
                        createSection(
                            title = "科目名称",
                            content = result.typeName.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "考试简介",
                            content = result.examintroduction.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "报名条件",
                            content = result.enrolmentConditions.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "选报专业",
                            content = result.subjectselection.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "报名方式",
                            content = result.enrolmentMethod.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "报名时间",
                            content = result.registrationTime.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "考试时间",
                            content = result.testTime.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "考试费用",
                            content = result.examinationCost.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "考试科目",
                            content = result.examTypeCode.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "考试方式",
                            content = result.examinationMethod.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "题型题量",
                            content = result.subjectCount.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "成绩查询",
                            content = result.resultInquiry.orEmpty(),
                            isFold = true
                        )
                    )
                    groups.add(
                        createSection(
                            title = "合格标准",
                            content = result.examQualification.orEmpty(),
                            isFold = true
                        )
                    )
                    // Replaces the adapter's sections with the thirteen built above in one call,
                    // rather than adding them one at a time.
                    mAdapter.setData(groups)

                }
            },
            scope = scope
        )

    }


    /**
     * Wraps the title in a head bean and the content in a one-element child list. isFold is passed
     * straight to QMUISection, and every caller here passes true, so each section starts
     * collapsed.
     */
    private fun createSection(
        title: String,
        content: String,
        isFold: Boolean
    ): QMUISection<TestInformationHeadBean, TestInformationSectionBean> {
        val header = TestInformationHeadBean(title)
        val childList = ArrayList<TestInformationSectionBean>()
        childList.add(TestInformationSectionBean(content))
        return QMUISection(header, childList, isFold)
    }

    override fun initView() {

        requireView().findViewById<QMUIStickySectionLayout>(R.id.mSectionLayout).setLayoutManager(mLayoutManager)
        // The second argument, true, makes section headers stick to the top while their content
        // scrolls.
        requireView().findViewById<QMUIStickySectionLayout>(R.id.mSectionLayout).setAdapter(mAdapter, true)
        // Pull-to-refresh and load-more are both disabled because the data is loaded once in
        // initData and never paged.
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableRefresh(false)


    }
}
