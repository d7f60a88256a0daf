/*
 * Shows learning-progress statistics as a line chart, two pie charts and a two-tab pager of browse
 * records below them. initView builds the tabs, turns off load-more and puts the status view into
 * loading. initData then fetches one LearningProgressBean and either shows the empty state or
 * draws all three charts and shows success. On error it ends the refresh and shows the error
 * state, whose reload action calls initData again. Pull-to-refresh reruns initData and posts an
 * EventProgressBean, which the video record tab listens for to reload its own list.
 */
package com.valdevik.kcsz.main.fragment

import com.eightbitlab.rxbus.Bus
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.LearningProgressApi
import com.valdevik.kcsz.bean.EventProgressBean
import com.valdevik.kcsz.bean.LearningProgressBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartModel
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartType
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AASeriesElement
import com.valdevik.kcsz.widget.AAInfographicsLib.AAOptionsModel.AADataLabels
import kotlinx.android.synthetic.main.fragment_learning_progress.*

/**
 * Describe：学习进度统计表
 */
class LearningProgressFragment : BaseFragment(), OnRefreshListener {
    // Built on first use from the shared Retrofit client. The video record tab builds its own
    // instance of the same service.
    private val api:LearningProgressApi by lazy{RetrofitClient.instance.create(LearningProgressApi::class.java)}


    override fun getLayoutId() = R.layout.fragment_learning_progress
    // Uses childFragmentManager, so the two tab fragments are children of this fragment.
    private val mAdapter by lazy {
        CommonPagerAdapter(childFragmentManager)
    }
    override fun hasToolbar() = true
    override fun initData() {
        // Runs inside this fragment's scope. Both the success path and the error path call
        // finishRefresh; without it, a pull-to-refresh spinner would stay open.
        launchNet( this, api.learningProgressAsync(), object :DialogCallback<LearningProgressBean>(){
            override fun handleResult(result: LearningProgressBean) {
                // Ends the refresh indicator after a 100 ms delay. It runs before the empty check,
                // so it also runs when no chart is drawn.
                mSmartRefreshLayout.finishRefresh(100)
//                加载成功数据状态
                if (result.data.video_record_list.isEmpty() && result.teacher_case.video_case_list.isEmpty()){
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    return
                }
                lineChart2.aa_drawChartWithChartModel(buildLineChartModel(result)) //图表视图对象调用绘图模型对象,开始绘制图形
                pieChart.aa_drawChartWithChartModel(buildTopicPieModel(result)) //图表视图对象调用绘图模型对象,开始绘制图形
                casePieChart.aa_drawChartWithChartModel(buildDisciplinePieModel(result)) //图表视图对象调用绘图模型对象,开始绘制图形

                // Success is set only after all three charts have been handed their models.
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
            }

            // super.onError keeps DialogCallback's own error handling before the error state is
            // shown.
            override fun onError(e: RequestException) {
                super.onError(e)
                mSmartRefreshLayout.finishRefresh(100)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }, scope)
    }

    override fun initView() {
        setToolbar("")
        setLeftLogo()

        // Starts in loading. Only initData's callbacks move it on to success, empty or error.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        mViewStatusManager.setStatusChangeListener(object :ViewStatusManager.StatusChangeListener{
            // A retry from the status view repeats the full request and redraws everything.
            override fun ReLoad() {
                initData()
            }
        })
        mViewPager.adapter = mAdapter
        // Page order fixes tab order: index 0 is the video record list and index 1 is the case
        // record list. notifyDataSetChanged runs before setupWithViewPager, so both pages are
        // registered when the tabs are set up.
        mAdapter.addData(LearningVideoRecordFragment(), "思政元素浏览记录").addData(LearningCaseRecordFragment(),"教学案例浏览记录").notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
        // Only pull-to-refresh is used here; load-more is turned off and marked as having no more
        // data.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.finishLoadMoreWithNoMoreData()

    }

    // Both series share the x-axis labels from bean.lastmonths. Each count is placed against the
    // label at the same index, so last10VideoCount and last10CaseCount line up with the labels by
    // position.
    private fun buildLineChartModel(bean: LearningProgressBean): AAChartModel {
        // 数据结构类型所对应的图表类型：一维数组（线性结构：线形图、折线图、条形图、柱状图、面积图、散点图等）
        return AAChartModel()
                .chartType(AAChartType.Line)
                .backgroundColor("#ffffff")//图形的背景色
                .dataLabelsEnabled(false)//是否显示图表中的数字标示
                .yAxisGridLineWidth(0f)
                .legendEnabled(true)//是否显示下方的小图标
                .categories(bean.lastmonths.toTypedArray())//轴标题名称，将会显示在 x 轴坐标轴线下方
                .touchEventEnabled(true)//是否允许在图表中滑动选中某一区块
                .yAxisTitle("")
                .series(arrayOf(
                        AASeriesElement()
                                .name("思政元素")
                                .data(bean.last10VideoCount.toTypedArray()),
                        AASeriesElement()
                                .name("教学案例")
                                .data(bean.last10CaseCount.toTypedArray())
                ))
    }


    // Reloads the charts here and posts EventProgressBean so the video record tab also reloads its
    // list. That means two calls to learningProgressAsync per refresh.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
        // The listener in the video record tab ignores the event's contents; it reacts only to the
        // event type.
        Bus.send(EventProgressBean(""))
    }

    override fun setListener() {
        // Makes this fragment the refresh listener, so onRefresh runs on each pull.
        mSmartRefreshLayout.setOnRefreshListener(this)
    }


    // Donut chart (innerSize 50%) of browsed case counts per discipline. It has 13 named slices
    // read from video_case_count and 13 theme colours, so no slice colour repeats. Data labels are
    // disabled on both the model and the series, leaving the legend to name the slices.
    private fun buildDisciplinePieModel(bean: LearningProgressBean):AAChartModel{
        return AAChartModel()
          .chartType(AAChartType.Pie)
                .backgroundColor("#ffffff")//图表的背景色
                .title("") //图表主标题
                .subtitle("")
                .legendEnabled(true)
                .dataLabelsEnabled(false)//是否直接显示扇形图数据
                .colorsTheme(arrayOf(
                        "#42b3eb",
                        "#3cc5e7",
                        "#a2e5b9",
                        "#fedb67",
                        "#fd9f83",
                        "#f97394",
                        "#e5bdf2",
                        "#837be8",
                        "#fd9826",
                        "#9aca42",
                        "#389739",
                        "#3769ca",
                        "#4380f5"
                ))//设置颜色主题
                .series(arrayOf(
                        AASeriesElement()
                                .name("已浏览数量")
                                .innerSize("50%")
                                .type(AAChartType.Pie)
                                .dataLabels(AADataLabels().apply {
                                        borderWidth = 0f
                                        enabled = false
                                })
                                .data(arrayOf(
                                        arrayOf("哲学", bean.video_case_count.kcszal01case_count),
                                        arrayOf("经济学", bean.video_case_count.kcszal02case_count),
                                        arrayOf("法学", bean.video_case_count.kcszal03case_count),
                                        arrayOf("教育学", bean.video_case_count.kcszal04case_count),
                                        arrayOf("文学", bean.video_case_count.kcszal05case_count),
                                        arrayOf("历史学", bean.video_case_count.kcszal06case_count),
                                        arrayOf("理学", bean.video_case_count.kcszal07case_count),
                                        arrayOf("工学", bean.video_case_count.kcszal08case_count),
                                        arrayOf("农学", bean.video_case_count.kcszal09case_count),
                                        arrayOf("医学", bean.video_case_count.kcszal10case_count),
                                        arrayOf("军事学", bean.video_case_count.kcszal11case_count),
                                        arrayOf("管理学", bean.video_case_count.kcszal12case_count),
                                        arrayOf("艺术学", bean.video_case_count.kcszal13case_count)

                                ))
                ))
    }

    // Full pie, since no innerSize is set. It holds 12 topic slices taken from the video counts in
    // bean.data, with 12 theme colours, so each topic has its own colour.
    private fun buildTopicPieModel(bean: LearningProgressBean): AAChartModel {
        return AAChartModel()
                .chartType(AAChartType.Pie)
                .backgroundColor("#ffffff")//图表的背景色
                .title("") //图表主标题
                .subtitle("")
                .legendEnabled(true)
                .dataLabelsEnabled(false)//是否直接显示扇形图数据
                .colorsTheme(arrayOf(
                        "#42b3eb",
                        "#3cc5e7",
                        "#a2e5b9",
                        "#fedb67",
                        "#fd9f83",
                        "#f97394",
                        "#e5bdf2",
                        "#837be8",
                        "#fd9826",
                        "#9aca42",
                        "#389739",
                        "#3769ca"
                        
                ))//设置颜色主题
                .series(arrayOf(
                        AASeriesElement()
                                .name("已浏览数量")
                                .type(AAChartType.Pie)
                                .dataLabels(AADataLabels().apply {
                                        borderWidth = 0f
                                        enabled = false
                                })
                                .data(arrayOf(
                                        arrayOf("中国特色社会主义",bean.data.kcszys01video_count),
                                        arrayOf("伟大复兴中国梦",bean.data.kcszys02video_count),
                                        arrayOf("社会主义现代化强国建设",bean.data.kcszys03video_count),
                                        arrayOf("全面深化改革",bean.data.kcszys04video_count),
                                        arrayOf("全面推进依法治国",bean.data.kcszys05video_count),
                                        arrayOf("五位一体总体布局",bean.data.kcszys06video_count),
                                        arrayOf("总体国家安全观",bean.data.kcszys07video_count),
                                        arrayOf("军事国防",bean.data.kcszys08video_count),
                                        arrayOf("祖国完全统一",bean.data.kcszys09video_count),
                                        arrayOf("人类命运共同体",bean.data.kcszys10video_count),
                                        arrayOf("党的建设",bean.data.kcszys11video_count),
                                        arrayOf("马克思主义思想和工作方法",bean.data.kcszys12video_count)

                                ))
                ))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
