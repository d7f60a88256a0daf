/*
 * Shows a paged list for one type code: course modules by default, or exam subjects and exams when
 * started with type "exam". The launcher passes the type code, title and type as intent extras,
 * which the activity reads when its view is set up. The base list class calls loadData with a
 * refresh flag and the current page. Each response is wrapped in ClassicListBean entries, appended
 * to the single adapter, and reported back through loadFinished.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.addDivider
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.ClassicListBean
import com.valdevik.kcsz.bean.ExamSubjectListBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseListActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.main.adapter.ClassicListAdapter
import kotlinx.android.synthetic.main.head_search.view.*

class ClassicListActivity : BaseListActivity() {
    override fun hasToolbar(): Boolean = true

    private val api by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Read here rather than lazily because loadData switches on it and handleResult can
        // overwrite it.
        type = intent.getStringExtra("type") ?: "video"
        setToolbar(title ?: getString(R.string.more_courses), true)
        // Without a type code the list gets no divider and no search header, though loading is
        // still left to the base class.
        typeCode?: return
        getRecyclerView().addDivider(activity, 1f)
        getAdapter().addHeaderView(headView)
    }

    // Lazy so that the header added to the adapter and the one given the click listener are the
    // same inflated view.
    private val headView: View by lazy {
        View.inflate(activity, R.layout.head_search, null)
    }
    private val typeCode by lazy {
        intent.getStringExtra("typeCode")
    }
    private val title by lazy {
        intent.getStringExtra("title")
    }
    private var type = "video"
    // Created eagerly and returned by getAdapter, so every clear and addData call acts on this one
    // list.
    private val listAdapter = ClassicListAdapter()

    // "exam" lists subjects or exams, any other type lists course modules
    override fun loadData(refresh: Boolean) {
        if (type=="exam"){
            loadExamSubjects(refresh)
        }else{
            loadModules(refresh)
        }
    }

    private fun loadModules(refresh: Boolean) {
        // Serialised to a single JSON string because the module endpoint takes all filters as one
        // argument; the page comes from the base class and each page holds at most 20 entries.
        fun getRequestParams(): String {
            val map = mutableMapOf<String, String>()
            map["token"] = UserPreferences.instance.token
            map["account"] = UserPreferences.instance.name
            map["collegename"] = UserPreferences.instance.school
            map["page"] = "$currentPage"
            map["limit"] = "20"
            map["typecode"] = typeCode
            map["resourcetype"] = "9"
            map["courriculumtype"] = "0"
            map["classhours"] = "0"
            map["classhoure"] = "0"
            map["yearpublisheds"] = "0"
            map["yearpublishede"] = "0"
            map["istopunvise"] = UserPreferences.instance.ipType
            return Gson().toJson(map)
        }

        launchNet(
            api.moreClassciCoursesAsync(
                getRequestParams()
            ), object : DialogCallback<ModuleListBean>() {
                // Calls the base error handling first, then tells the list the load failed so
                // paging and refresh state can reset.
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: ModuleListBean) {
                    // On refresh the old rows are dropped before the new page is appended;
                    // otherwise the page is added after existing rows.
                    if (refresh) {
                        getAdapter().data.clear()
                    }
                    // After any module load the type stays "video", so later pages also go through
                    // loadModules.
                    type="video"
                    result.list.forEach {
                        // Every module becomes a ClassicListBean with first argument 8, keeping
                        // these rows apart from the subject and exam rows, which carry isExam.
                        getAdapter().addData(ClassicListBean(8, it))
                    }
                    loadFinished(true)
                }
            }, scope
        )
    }

    override fun setListener() {
        headView.ll_search.setOnClickListener {
            FastSearchActivity.start(activity)
        }
    }

    override fun getAdapter(): ClassicListAdapter = listAdapter

    override fun layoutManager(): LinearLayoutManager = LinearLayoutManager(activity)

    private fun loadExamSubjects(refresh: Boolean){
        launchNet(
            api.getExamListAsync(page = currentPage, typeCode = typeCode, examTypeEname = typeCode),
            object : DialogCallback<ExamSubjectListBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    loadFinished(false)
                }

                override fun handleResult(result: ExamSubjectListBean) {
                    if (refresh) {
                        getAdapter().data.clear()
                    }
                    //0代表专题，1代表考试
                    if (result.isExam == 0){
                        result.subjectList.forEach {
                            getAdapter().addData(
                                ClassicListBean(
                                    result.isExam,
                                    subjectListBean = it
                                )
                            )
                        }
                    }else if(result.isExam == 1){
                        result.examList.forEach {
                            getAdapter().addData(
                                ClassicListBean(
                                    result.isExam,
                                    examListBean = it
                                )
                            )
                        }
                    }
                    loadFinished(true)
                }
            }, scope
        )
    }

    companion object Launcher {
        /**
         * Callers pass "exam" as type to get the exam listing; omitting it gives the module
         * listing.
         */
        fun launch(context: Context, typeCode: String, title: String,type:String="video") {
            val intent = Intent(context, ClassicListActivity::class.java)
            intent.putExtra("typeCode", typeCode)
            intent.putExtra("title", title)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
