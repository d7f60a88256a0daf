/*
 * Shows one course's video page. It is started through Launcher.start with a course id and cover
 * image, loads the course detail to set up the player cover and study-hour labels, and hosts five
 * tab fragments. Individual lessons arrive as VideoDetailBean.Vlist events on the bus. A matching
 * event sets the title, builds the stream URL, resumes from a position stored under the lesson's
 * video code and then requests the play list. The collect button works only once the detail has
 * loaded.
 */
package com.valdevik.ecourse.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.imageUrl
import com.valdevik.ecourse.api.VideoApi
import com.valdevik.ecourse.bean.VideoDetailBean
import com.valdevik.ecourse.bean.VideoPlayBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.CommonPagerAdapter
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.main.fragment.CourseCatalogFragment
import com.valdevik.ecourse.main.fragment.CourseDetailFragment
import com.valdevik.ecourse.main.fragment.CoursePdfFragment
import com.valdevik.ecourse.main.fragment.RelevantCourseFragment
import com.valdevik.ecourse.main.fragment.TeacherIntroductionFragment
import com.valdevik.kcsz.R
import kotlinx.android.synthetic.main.activity_course_video.*

class CourseVideoActivity : VideoDetailBaseActivity<StandardGSYVideoPlayer>() {

    companion object Launcher {
        /**
         * Puts the "courseId" and "videoImg" extras, which the lazy courseId and videoImg
         * properties read back.
         */
        fun start(context: Context, courseId: String, videoImg: String) {
            val intent = Intent(context, CourseVideoActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("videoImg", videoImg)
            context.startActivity(intent)
        }
    }

    private val api by lazy { RetrofitClient.instance.create(VideoApi::class.java) }

    private val courseId by lazy { intent.getStringExtra("courseId") }

    private val videoImg by lazy { intent.getStringExtra("videoImg") }

    // Read from the "playCode" extra, which start does not put; it is only handed to the catalog
    // fragment.
    private val playCode by lazy { intent.getStringExtra("playCode") }

    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    // Null until the detail request succeeds. The collect click and toggleCollect rely on it for
    // the current is_collect value.
    private var detail: VideoDetailBean? = null

    override val player: StandardGSYVideoPlayer?
        get() = detailPlayer

    override fun getContentView(): Int = R.layout.activity_course_video

    override fun initData() {
        // An empty or absent id ends the activity before any request is made, so courseId is
        // non-empty past this point.
        if (TextUtils.isEmpty(courseId)) {
            ToastUtils.showShort("视频不存在")
            finish()
            return
        }
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // Requests the detail with type = 1. On success it stores the result, builds the player
        // from the cover image and fills the study-hour and course-length labels. On error it
        // switches the view to the error status.
        launchNet(this@CourseVideoActivity, api.getVideoDetail(courseId = courseId, type = 1), object :
            NetCallback<VideoDetailBean>() {
            override fun onSuccess(result: VideoDetailBean) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                detail = result
                initPlayer(imageUrl(videoImg))
                tv_course_num.text = String.format("建议学习时间：%s学时", result.vcourse.coursecount)
                tv_course_time.text = String.format(getString(R.string.course_times), result.vcourse.courselength)
            }

            override fun onError(e: RequestException) {
                super.onError(e)
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }, scope)

    }

    // Assigned only inside the bus handler in initView, before loadVideoLinks reads it there.
    // Reading it before any matching event arrives would throw.
    private lateinit var videocode: String

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, black_view)
        if (TextUtils.isEmpty(courseId)) {
            finish()
            ToastUtils.showShort("课程不存在")
            return
        }
        setupTabs()
        // Events from other courses are ignored by the parentcode check. registerInBus ties the
        // subscription to this activity's lifecycle.
        Bus.observe<VideoDetailBean.Vlist>()
            .subscribe { vlist ->
                if (vlist.parentcode == courseId) {
                    tv_title.text = vlist.videoname
                    tv_update_time.text = String.format("发布日期：%s", vlist.updatetime)
                    this@CourseVideoActivity.videocode = vlist.videocode
                    val videoUrl = String.format("http://media.example/%s/index.m3u8", vlist.videourl)
                    this.initVideoUrl(videoUrl)
                    // For type 1 the lesson starts at once by simulating a tap on the start
                    // button.
                    if (vlist.type == 1) detailPlayer.startButton.performClick()

                    // Resumes from the position saved in SPUtils under this lesson's video code.
                    detailPlayer.seekOnStart = SPUtils.getInstance().getLong(videocode)
                    loadVideoLinks(vlist.type)
                }
            }
            .registerInBus(this)
    }

    override fun setListener() {
        img_collect.setOnClickListener {
            // Taps before the detail loads do nothing.
            detail ?: return@setOnClickListener
            toggleCollect(
                if (detail?.vcourse?.is_collect == 0) {
                    1
                } else {
                    0
                }
            )
        }
    }

    // The addData order fixes the tab order, with the catalog first. notifyDataSetChanged runs
    // before setupWithViewPager so the tab layout sees all five pages.
    private fun setupTabs() {
        mViewPager.adapter = mAdapter
        mAdapter
            .addData(CourseCatalogFragment.newInstance(courseId, playCode), getString(R.string.course_catalog))
            .addData(CoursePdfFragment.newInstance(courseId), "PDF讲稿")
            .addData(CourseDetailFragment.newInstance(courseId), "课程详情")
            .addData(TeacherIntroductionFragment.newInstance(courseId), getString(R.string.teacher_introduction))
            .addData(RelevantCourseFragment.newInstance(courseId), "相关课程")
            .notifyDataSetChanged()
        xTabLayout.tabMode = 0
        xTabLayout.setupWithViewPager(mViewPager)
    }

    private fun toggleCollect(collect: Int) {
        launchNet(this@CourseVideoActivity, api.collectCourse(courseId = courseId),
            object : NetCallback<String>(dialog = dialog("")) {
                override fun onSuccess(result: String) {
                    // The local is_collect flag and the icon change only after the request
                    // succeeds, so a failed call leaves the old state showing.
                    if (collect == 1) {
                        detail?.vcourse?.is_collect = 1
                        img_collect.setImageResource(R.mipmap.ic_collect_red)
                        ToastUtils.showShort("收藏成功")
                    } else {
                        detail?.vcourse?.is_collect = 0
                        img_collect.setImageResource(R.mipmap.ic_collect_gray)
                        ToastUtils.showShort("取消成功")
                    }
                }
            }, scope
        )
    }

    private fun loadVideoLinks(type: Int) {
        // Without a video code no play-list request is sent.
        if (videocode.isEmpty()) return
        launchNet(this@CourseVideoActivity, api.getVideoPlayList(courseId = courseId),
            object : NetCallback<List<VideoPlayBean>>() {
                override fun onSuccess(result: List<VideoPlayBean>) {
                    // The returned play list is not used.
                }
            }, scope
        )

    }

}
