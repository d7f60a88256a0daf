/*
 * Shows one course's video page. It fetches the course detail for the header and builds five
 * tabbed fragments. Playback starts only when a VideoDetailBean.Vlist for this course arrives on
 * the Bus, which sets videocode and makes loadVideo resolve the stream URL and saved watch time. A
 * player progress listener accumulates playDuration and playPosition. reportProgress sends them
 * before a new video loads, on restart and on destroy.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.bean.VideoPlayBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.main.fragment.CourseCatalogFragment
import com.valdevik.kcsz.main.fragment.CourseDetailFragment
import com.valdevik.kcsz.main.fragment.CoursePdfFragment
import com.valdevik.kcsz.main.fragment.RelevantCourseFragment
import com.valdevik.kcsz.main.fragment.TeacherIntroductionFragment
import kotlinx.android.synthetic.main.activity_course_video.*

class CourseVideoActivity : VideoDetailBaseActivity<StandardGSYVideoPlayer>() {

    // Built lazily once and shared by every request on this screen.
    private val api by lazy { RetrofitClient.instance.create(VideoApi::class.java) }

    private val courseId by lazy { intent.getStringExtra("courseId") }
    private val videoImg by lazy { intent.getStringExtra("videoImg") }
    // start() puts only courseId and videoImg, so playCode is null unless another caller adds it.
    private val playCode by lazy { intent.getStringExtra("playCode") }


    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    // Milliseconds to seek to when the player next starts; derived from the saved watch time and
    // cleared to 0 by restartPlay.
    private var seekTime: Long = 0

    private var videoDetail: VideoDetailBean? = null
    // Set only by a matching bus event, which is why onDestroy checks isInitialized before
    // reporting.
    private lateinit var videocode: String

    // Grows by one on each progress callback and is sent as the watched time; playPosition holds
    // the last position in milliseconds.
    private var playDuration: Int = 0
    private var playPosition: Int = 0

    override fun initData() {
        if (courseId.isNullOrEmpty()) {
            ToastUtils.showShort("视频不存在")
            finish()
            return
        }

        // The page stays in the loading state until the detail request succeeds or fails.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        launchNet(api.courseDetailAsync(courseId = courseId, page = 1), object : DialogCallback<VideoDetailBean>() {

            override fun handleResult(result: VideoDetailBean) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                videoDetail = result

                // The cover comes from the intent's videoImg, not from the fetched detail.
                loadCover(getCourseImgUrl(videoImg))
                tv_course_num.text = String.format("建议学习时间：%s学时", result.vcourse.coursecount)
                tv_course_time.text = String.format(getString(R.string.course_times), result.vcourse.courselength)
            }

            // A failed detail load closes the screen after the base callback has handled the
            // error.
            override fun onError(e: RequestException) {
                super.onError(e)
                finish()
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }
        }, scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, black_view)

        if (courseId.isNullOrEmpty()) {
            finish()
            ToastUtils.showShort("课程不存在")
            return
        }

        mViewPager.adapter = mAdapter
        // The catalog is the first tab and the only fragment that receives playCode.
        mAdapter.addData(CourseCatalogFragment.create(courseId, playCode), getString(R.string.course_catalog))
                .addData(CoursePdfFragment.newInstance(courseId), "PDF讲稿")
                .addData(CourseDetailFragment.create(courseId), "课程详情")
                .addData(TeacherIntroductionFragment.newInstance(courseId), getString(R.string.teacher_introduction))
                .addData(RelevantCourseFragment.newInstance(courseId), "相关课程")
                .notifyDataSetChanged()
        xTabLayout.tabMode = XTabLayout.MODE_SCROLLABLE
        xTabLayout.setupWithViewPager(mViewPager)

        // registerInBus ties the subscription to this activity so it stops with it.
        Bus.bus
                .ofType(VideoDetailBean.Vlist::class.java)
                .subscribe {
                    if (it.parentcode == courseId) {
                        // Runs before videocode is replaced, so the previous video's progress is
                        // sent under its own code.
                        reportProgress()
                        tv_title.text = it.videoname
                        tv_update_time.text = String.format("发布日期：%s", it.updatetime)
                        videocode = it.videocode
                        // loadVideo auto-starts only when type is 1; otherwise the URL is set and
                        // the player waits.
                        loadVideo(it.type)
                    }
                    // The listener is replaced on every bus event, including events for other
                    // courses, so only one listener counts progress.
                    getPlayer()?.setGSYVideoProgressListener { _, _, currentPosition, _ ->
                        playDuration++
                        playPosition = currentPosition
                        LogUtils.e(String.format("已播放：%s秒，播放位置：%s", playDuration, currentPosition))
                    }
                }
                .registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when no video was ever chosen, since reading an unset lateinit would throw.
        if (::videocode.isInitialized && !videocode.isEmpty()) reportProgress()
    }

    override fun setListener() {
        img_collect.setOnClickListener {
            if (videoDetail == null) return@setOnClickListener
            // is_collect 0 means not collected, so a tap asks to collect; any other value asks to
            // remove.
            if (videoDetail?.vcourse?.is_collect == 0) updateCollect(1) else updateCollect(0)
        }
    }

    override fun getContentView(): Int
        = R.layout.activity_course_video

    // Reports progress first so the watched time is not lost when playback restarts.
    override fun restartPlay(url: String?, vararg objects: Any) {
        reportProgress()
        seekTime = 0
        detailPlayer.startButton.performClick()
    }

    override fun getPlayer(): StandardGSYVideoPlayer? = detailPlayer

    // Sends the watched duration and the position (in seconds) of the current video; once recorded, the duration sent is taken off
    private fun reportProgress() {
        // Nothing watched since the last report means no request is sent.
        if (playDuration == 0) return
        LogUtils.e(String.format("播放位置：%s", playPosition))
        // Milliseconds to whole seconds, for example 95500 becomes 95.
        val time4PlayLocation = playPosition / 1000
        val duration = playDuration
        launchNet(
            api.replayCourseAsync(playTime = time4PlayLocation, time = duration, videocode = videocode),
            object : DialogCallback<String>() {
            override fun handleResult(result: String) {
                LogUtils.e(String.format("记录成功：%s，播放时长%s，播放位置：%s", videocode, playDuration, time4PlayLocation))
                // Only what was sent is taken off, so progress counted meanwhile (e.g. of the next
                // video) stays for the next report.
                playPosition = 0
                playDuration -= duration
            }
        })
    }

    // Guards against a video that has no code.
    private fun loadVideo(type: Int) {
        if (videocode.isEmpty()) return
        // The play list is requested for the whole course, and the entry whose videocode matches
        // is picked from it; with no match, nothing happens.
        launchNet(api.videoPlay4Async(video_code = courseId), object : DialogCallback<List<VideoPlayBean>>() {
            override fun handleResult(result: List<VideoPlayBean>) {
                val videoPlayBean = result.find { it.videocode == videocode }
                if (videoPlayBean != null) {
                    // The saved watch time is read as seconds and converted to milliseconds, so
                    // "42" gives 42000; a non-numeric value starts from 0.
                    seekTime = try {
                        (videoPlayBean.video_watchtime.toInt() * 1000).toLong()
                    } catch (e: Exception) {
                        0L
                    }
                    setVideoUrl(String.format("http://video.example/%s/index.m3u8", videoPlayBean.videourl))
                    detailPlayer.setSeekOnStart(seekTime)//定位到某秒播放
                    // A manual click starts playback; setSeekOnStart makes it begin at the saved
                    // position.
                    if (type == 1) detailPlayer.startButton.performClick()
                }

            }
        }, scope)
    }

    private fun updateCollect(collect: Int) {
        // The same request is sent for collecting and removing; the local flag and icon change
        // only after it succeeds.
        launchNet(api.addCCollectAsync(courseid = courseId), object : DialogCallback<String>(dialog = dialog("")) {
            override fun handleResult(result: String) {
                if (collect == 1) {
                    videoDetail?.vcourse?.is_collect = 1
                    img_collect.setImageResource(R.mipmap.ic_collect_red)
                    ToastUtils.showShort("收藏成功")
                } else {
                    videoDetail?.vcourse?.is_collect = 0
                    img_collect.setImageResource(R.mipmap.ic_collect_gray)
                    ToastUtils.showShort("取消成功")
                }
            }
        }, scope)
    }


    companion object {
        /**
         * This is the only way in shown here, and it does not put playCode.
         */
        fun start(context: Context, courseId: String, videoImg: String) {
            val intent = Intent(context, CourseVideoActivity::class.java)
            intent.putExtra("courseId", courseId)
            intent.putExtra("videoImg", videoImg)
            context.startActivity(intent)
        }
    }

}
