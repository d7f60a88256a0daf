/*
 * Sets up a course search screen on top of BaseActivity: getContentView supplies the layout,
 * hasToolbar turns the toolbar on, and initView sets the title and checks the near-time box. The
 * option lists below hold their entries as text, each with a visible label and a code joined by a
 * hyphen.
 */
package com.valdevik.kcsz.main.activity

import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.main.adapter.SearchTypeAdapter
import kotlinx.android.synthetic.main.activity_data_retrieval.*

class DataRetrievalActivity : BaseActivity() {
    // Created lazily from the shared Retrofit instance, so the HomeApi service is built only when
    // first accessed.
    private val api: HomeApi by lazy { RetrofitClient.instance.create(HomeApi::class.java) }

    private val courseTypeList: ArrayList<String> by lazy { arrayListOf(
        "szk01", "szk02",
        "szk03", "szk04", "szk05",
        "szk06", "szk07",
        "szk08", "szk09"
    ) }

    // Each entry keeps the label before the hyphen and its code after it, for example a label with
    // code kcmc.
    private val keywords1 = arrayListOf("课程名称-kcmc", "章节名称-zjmc", "主讲教师-zjjs", "课程类型-kclx")
    private val keywords2 = arrayListOf("试卷名称-1", "考试科目-2", "试卷类型-3")
    private val keywords3 = arrayListOf("模糊-like", "精确-precise")

    private val timeAdapter = SearchTypeAdapter()

    // The part after the hyphen is the month count, such as 6 for the six-month entry.
    private val times = arrayListOf("3个月-3","6个月-6","12个月-12", "24个月-24", "36个月-36")

    // 课程的全部数据
    private val courseList = arrayListOf<ArrayList<String>>()
    // 考试的全部数据
    private val paperList = arrayListOf<ArrayList<String>>()
    // 选择的时间
    private val selectTimeList = arrayListOf<ArrayList<String>>()

    override fun getContentView(): Int = R.layout.activity_data_retrieval

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("课程检索", true)
        cb_near_time.isChecked = true
    }

    override fun setListener() {
    }



}
