/*
 * Builds a scrolling home screen from several network requests: a header with a banner, three
 * theme images and shortcut links, recommended video rows with one teacher block, and a footer
 * with a horizontal case-category row above four case cards. initData starts two independent
 * requests. The config request fills the banner and theme images. The video request starts a chain
 * that runs teachers, then case categories, then the first category's cases, and each step starts
 * only when the one before it succeeds. Pull-to-refresh and the status view's reload both rerun
 * initData, so each step clears its list before refilling it, and all steps share the lazily
 * inflated header and footer views.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhpan.bannerview.BannerViewPager
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.bean.HomeBean
import com.valdevik.kcsz.bean.HomeTeacherBean
import com.valdevik.kcsz.bean.HomeVideoBean
import com.valdevik.kcsz.bean.TeachingCaseBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.extension.uiThread
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.getJxImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.main.activity.DataRetrievalActivity
import com.valdevik.kcsz.main.activity.HomeClassicActivity
import com.valdevik.kcsz.main.activity.MyCourseActivity
import com.valdevik.kcsz.main.activity.PartysHistoryActivity
import com.valdevik.kcsz.main.activity.StudyPlanActivity
import com.valdevik.kcsz.main.activity.TeacherListActivity
import com.valdevik.kcsz.main.activity.ThemeActivity
import com.valdevik.kcsz.main.adapter.HomeAdapter
import com.valdevik.kcsz.main.adapter.HomeBannerAdapter2
import com.valdevik.kcsz.main.adapter.HomeCaseTypeAdapter
import com.valdevik.kcsz.widget.RatioImageView
import kotlinx.android.synthetic.main.fragment_select.*
import org.jetbrains.anko.internals.AnkoInternals
import java.util.HashMap

class SelectFragment : BaseFragment() {
    /**
     * The Retrofit service is created on first use and reused for every request on this screen.
     */
    private val homeApi by lazy { RetrofitClient.instance.create(HomeApi::class.java) }
    /**
     * Inflated once; every header lookup goes through this instance, so it must be the same view
     * that initView adds to homeAdapter.
     */
    private val headView by lazy { View.inflate(mContext, R.layout.head_select, null) }
    /**
     * Holds the case-category RecyclerView and the four case cards filled by bindHotCourses.
     */
    private val footView by lazy { View.inflate(mContext, R.layout.item_home_hot, null) } //热门课堂
    private val homeAdapter by lazy { HomeAdapter() }
    /**
     * The category row; its selected position marks which category's cases the four cards
     * currently show.
     */
    private val footAdapter by lazy { HomeCaseTypeAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select
    }

    /**
     * The two requests run side by side, and the config request has no error handler, so only the
     * video chain moves the status view to success or error.
     */
    override fun initData() {
        loadHomeVideos()
        loadHomeConfig()
    }

    override fun initView() {
        setupBanner()
        setupCaseTypeList()

        // The page starts in the loading state; only a successful teacher request later switches
        // it to success.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = homeAdapter
        // The adapter wraps header and footer around its data, so the indices used on
        // homeAdapter.data do not count them.
        homeAdapter.addHeaderView(headView)
        homeAdapter.addFooterView(footView)

        // Only pull-to-refresh is enabled, because every list here is loaded whole from its first
        // request.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initData()
            }
        })
        mViewStatusManager.setStatusChangeListener(object : ViewStatusManager.StatusChangeListener {
            override fun ReLoad() {
                initData()
            }
        })
    }

    /**
     * Each header shortcut opens an activity with an empty extras array, so the target screens
     * receive no arguments.
     */
    override fun setListener() {
        headView.findViewById<LinearLayout>(ViewIds.ll_results_analysis)
            .setOnClickListener {
                AnkoInternals.internalStartActivity(
                    requireActivity(), TeacherListActivity::class.java, arrayOf<Pair<String, Any?>>()
                )
            } //成绩分析
        headView.findViewById<LinearLayout>(ViewIds.ll_classification)
            .setOnClickListener {
                AnkoInternals.internalStartActivity(
                    requireActivity(), HomeClassicActivity::class.java, arrayOf<Pair<String, Any?>>()
                )
            } //精准分类
        headView.findViewById<LinearLayout>(ViewIds.ll_data_retrieval)
            .setOnClickListener {
                AnkoInternals.internalStartActivity(
                    requireActivity(), DataRetrievalActivity::class.java, arrayOf<Pair<String, Any?>>()
                )
            } //资料检索
        headView.findViewById<LinearLayout>(ViewIds.ll_study_plan)
            .setOnClickListener {
                AnkoInternals.internalStartActivity(
                    requireActivity(), StudyPlanActivity::class.java, arrayOf<Pair<String, Any?>>()
                )
            } //学习计划
        headView.findViewById<LinearLayout>(ViewIds.ll_my_course).setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(), MyCourseActivity::class.java, arrayOf<Pair<String, Any?>>()
            )
        } //我的课堂
    }

    /**
     * Both lists are replaced on each config success; bindThemeImages and its click handlers read
     * topicList by index.
     */
    private val bannerList = arrayListOf<ConfigBean.Banner>()
    private val topicList = arrayListOf<ConfigBean.Banner>()

    private fun setupCaseTypeList() {
        footView.findViewById<RecyclerView>(ViewIds.rvCaseType).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            isNestedScrollingEnabled = false
            adapter = footAdapter
        }
        // A tap starts the case request for that category and marks it selected at once; the cards
        // change only when the request returns.
        footAdapter.setOnItemClickListener { _, _, position ->
            loadCaseList(footAdapter.data[position].type_code)
            footAdapter.setSelectedPosition(position)
        }
    }

    private fun setupBanner() {
        headView.findViewById<BannerViewPager<ConfigBean.Banner>>(ViewIds.banner).apply {
            setAdapter(HomeBannerAdapter2())
            // Ties the banner to this fragment's lifecycle; create is called last, after the
            // adapter and indicator colors are set.
            setLifecycleRegistry(lifecycle)
            setIndicatorSliderColor(ColorUtils.getColor(R.color.white), ColorUtils.getColor(R.color.colorMain))
            create()
        }
    }

    /**
     * Binds topics 0, 1 and 2 to theme_1, theme_2 and theme_3, so topicList needs at least three
     * entries before this runs.
     */
    private fun bindThemeImages() {
        arrayListOf(
            headView.findViewById<RatioImageView>(ViewIds.theme_1),
            headView.findViewById<RatioImageView>(ViewIds.theme_2),
            headView.findViewById<RatioImageView>(ViewIds.theme_3)
        ).forEachIndexed { index, imageView ->
            loadRound(
                imageView,
                String.format("http://app.example/mobile/%s", topicList[index].banner_url)
            )
            imageView.setOnClickListener {
                // The topic is read when the image is tapped, so a later config refresh changes
                // where an existing image leads.
                val item = topicList[index]
                // Topics with is_skip "3" open the party-history screen; every other value opens a
                // theme page with the topic's type, title and content URL.
                if (item.is_skip == "3") {
                    PartysHistoryActivity.start(mContext)
                } else {
                    ThemeActivity.start(
                        mContext, item.type, item.banner_title, item.banner_content_url
                    )
                }
            }
        }
    }

    private fun loadHomeConfig() {
        launchNet(homeApi.getConfigAsync(), object : DialogCallback<ConfigBean.Data>(false) {
            override fun onSuccess(result: ConfigBean.Data) {
                // The config is saved to UserPreferences before the views are updated, so other
                // screens can read it.
                UserPreferences.instance.config = result
                bannerList.clear()
                bannerList.addAll(result.banner_list)
                // The banner gets the same list object that was just cleared and refilled.
                headView.findViewById<BannerViewPager<ConfigBean.Banner>>(ViewIds.banner)
                    .refreshData(bannerList)
                topicList.clear()
                topicList.addAll(result.home_topic)
                bindThemeImages()
            }
        }, scope)
    }

    /**
     * 获取首页推荐视频
     */
    private fun loadHomeVideos() {
        launchNet(homeApi.homeCourseAsync(), object : DialogCallback<HomeVideoBean>() {
            override fun onError(e: RequestException) {
                mSmartRefreshLayout?.finishRefresh()
                mViewStatusManager?.setStatus(ViewStatusManager.ViewStatus.error)
            }

            override fun onSuccess(result: HomeVideoBean) {
                // Stops the refresh animation after a 200 ms delay.
                mSmartRefreshLayout?.finishRefresh(200)
                // Clears the rows before adding new ones, so a refresh does not duplicate the
                // videos.
                homeAdapter.data.clear()
                result.list.forEach { item ->
                    val data =
                        HomeBean(
                            2,
                            course = item,
                        )
                    homeAdapter.addData(data)
                }
                // Teachers are requested only after the videos are in, so the insert index in
                // loadTeacherData counts the video rows.
                loadTeacherData()
            }
        }, scope)
    }

    /**
     * 教师风采
     */
    private fun loadTeacherData() {
        launchNet(homeApi.homeTeacherAsync(), object : DialogCallback<HomeTeacherBean>() {
            override fun onError(e: RequestException) {
                // Video rows already added stay in the list; the refresh animation was already
                // stopped by the video callback.
                mViewStatusManager?.setStatus(ViewStatusManager.ViewStatus.error)
            }

            override fun onSuccess(result: HomeTeacherBean) {
                val hotData = HomeBean(
                    3, teacher = result.list.toMutableList()
                )
                // Inserts the teacher block at data index 3, so it sits after the first three
                // video rows (after all of them when there are fewer); the header is not counted in
                // this index.
                homeAdapter.addData(minOf(3, homeAdapter.data.size), hotData)
                loadTeachingCases()
                // Success is shown after a 100 ms delay, while the case categories are still
                // loading.
                uiThread(100) { mViewStatusManager?.setStatus(ViewStatusManager.ViewStatus.success) }
            }
        }, scope)
    }

    /**
     * 加载教学案例
     */
    private fun loadTeachingCases() {
        // A new category list replaces the old one on each refresh.
        launchNet(homeApi.getCaseAsync(2), object : DialogCallback<TeachingCaseBean>() {
            override fun onSuccess(result: TeachingCaseBean) {
                footAdapter.data.clear()
                footAdapter.addData(result.course_list)
                // The first category is selected and its cases are loaded, matching what a tap on
                // it would do.
                footAdapter.setSelectedPosition(0)
                loadCaseList(footAdapter.data[0].type_code)
            }
        }, scope)
    }

    /**
     * 课程案例
     */
    private fun loadCaseList(type: String) {
        // The case query is sent as one JSON string built from a string map.
        val map = HashMap<String, String>()
        // Token and account come from the saved user preferences.
        map["token"] = UserPreferences.instance.token
        map["account"] = UserPreferences.instance.name
        map["top_type"] = type
        // The cases are those dated from 2001-01-01 to today.
        map["sdate"] = "2001-01-01"
        // The end date is today, formatted as yyyy-MM-dd.
        map["edate"] = TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
        // Asks for the first page of four cases, one for each card.
        map["page"] = "1"
        map["limit"] = "4"
        val json = Gson().toJson(map)
        launchNet(homeApi.getCaseDataAsync(json), object : DialogCallback<CaseListBean>() {
            override fun onSuccess(result: CaseListBean) {
                bindHotCourses(result.data)
            }
        }, scope)
    }

    private fun bindHotCourses(list: List<CaseListBean.Data>) {
        // The four view lists run in parallel: index i in each list is a part of card i.
        val rlList = arrayListOf(
            footView.findViewById<RelativeLayout>(ViewIds.rl_1),
            footView.findViewById<RelativeLayout>(ViewIds.rl_2),
            footView.findViewById<RelativeLayout>(ViewIds.rl_3),
            footView.findViewById<RelativeLayout>(ViewIds.rl_4)
        )
        val imgList = arrayListOf(
            footView.findViewById<ImageView>(ViewIds.img_hot_course1),
            footView.findViewById<ImageView>(ViewIds.img_hot_course2),
            footView.findViewById<ImageView>(ViewIds.img_hot_course3),
            footView.findViewById<ImageView>(ViewIds.img_hot_course4)
        )
        val titleList = arrayListOf(
            footView.findViewById<TextView>(ViewIds.tv_hot_title1),
            footView.findViewById<TextView>(ViewIds.tv_hot_title2),
            footView.findViewById<TextView>(ViewIds.tv_hot_title3),
            footView.findViewById<TextView>(ViewIds.tv_hot_title4)
        )
        val timeList = arrayListOf(
            footView.findViewById<TextView>(ViewIds.tv_hot_time1),
            footView.findViewById<TextView>(ViewIds.tv_hot_time2),
            footView.findViewById<TextView>(ViewIds.tv_hot_time3),
            footView.findViewById<TextView>(ViewIds.tv_hot_time4)
        )
        // Cards are filled in order until the list runs out: with 2 items, the third read throws,
        // the catch ends the loop, and cards 3 and 4 stay hidden.
        rlList.forEach { it.visibility = View.INVISIBLE }
        try {
            for (i in 0..3) {
                // The image URL is built by getJxImgUrl from the case's teaching_image.
                loadRound(imgList[i], getJxImgUrl(this, list[i].teaching_image))
                titleList[i].text = list[i].teacher_casesname
                // The date label gets the fixed 发布日期 prefix before the case's public_date.
                timeList[i].text = String.format("发布日期：%s", list[i].public_date)
                rlList[i].visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }

        // Listeners are set again on each bind and capture this call's list, so after a category
        // switch each card opens a case from the new list.
        rlList.forEachIndexed { index, it ->
            it.setOnClickListener {
                // cards past the end of the list are hidden
                if (index < list.size) {
                    // Opens the case video with the case code and its image.
                    CaseVideoActivity.start(
                        mContext,
                        list[index].teacher_casescode,
                        list[index].teaching_image
                    )
                }
            }
        }
    }
}
