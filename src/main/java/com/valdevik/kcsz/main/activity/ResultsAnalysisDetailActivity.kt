/*
 * Shows a detail page for one results-analysis record passed in through the launching intent. The
 * companion launcher stores a ResultsAnalysisBean under the "data" extra. initView reads it back,
 * fills three count fields and a pie chart from it, and wires a button that opens ExamActivity for
 * the same exam.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ResultsAnalysisBean
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.main.activity.exam.ExamActivity
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartModel
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartStackingType
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartType
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AAChartView
import com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator.AASeriesElement

class ResultsAnalysisDetailActivity : BaseActivity() {

    override fun getContentView(): Int {
        return R.layout.activity_results_analysis_detail
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun setListener() {
    }

    override fun initView() {
        setToolbar(getString(R.string.results_analysis), true)
        // The key must match the one written by ResultsAnalysisLauncher.start. The bean is read
        // once here and captured by the click listener below.
        val bean = intent.getSerializableExtra("data") as ResultsAnalysisBean
        bean?.let {
            bindResults(it)
            // Inside the listener, it is the bean, so the exam that opens is the one this page
            // describes; the third argument 1 is passed through unchanged.
            findViewById<Button>(ViewIds.bt_to_view).setOnClickListener { _ ->
                ExamActivity.startByExamId(this, it.examId, 1)
            }
        }
    }


    private fun bindResults(bean: ResultsAnalysisBean) {
        findViewById<TextView>(ViewIds.tv_title).text = bean.examName
        findViewById<TextView>(ViewIds.tv_true_count).text = bean.trueCount.toString()
        findViewById<TextView>(ViewIds.tv_error_count).text = bean.errorCount.toString()
        findViewById<TextView>(ViewIds.tv_all_count).text = bean.sumCount.toString()
        // Builds a single-series pie whose three points are the correct, wrong and unanswered
        // counts. colorsTheme assigns colours by point order: the first colour goes with the
        // correct slice, the second with the wrong slice and the third with the unanswered slice.
        // Reordering either array changes which colour marks which count.
        val aa_options = AAChartModel()
                .chartType(AAChartType.Pie)
                .stacking(AAChartStackingType.Normal)
                .backgroundColor("#ffffff")
                .title("")
                .subtitle("")
                .colorsTheme(
                        arrayOf(
                                "#27c18b",
                                "#f4442a",
                                "#faca4a"
                        )
                )
                .dataLabelsEnabled(true)
                .series(
                        arrayOf(
                                AASeriesElement()
                                        .name("题数")
                                        .data(
                                                arrayOf(
                                                        arrayOf("正确", bean.trueCount),
                                                        arrayOf("错误", bean.errorCount),
                                                        arrayOf("未答", bean.notAnswer)
                                                )
                                        )
                        )
                )
        findViewById<AAChartView>(ViewIds.pieChart).aa_drawChartWithChartModel(aa_options)

    }

    companion object ResultsAnalysisLauncher {
        fun start(context: Context, data: ResultsAnalysisBean) {
            val intent = Intent(context, ResultsAnalysisDetailActivity::class.java)
            // Written under the same key that initView reads back, where it is cast to
            // ResultsAnalysisBean.
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
