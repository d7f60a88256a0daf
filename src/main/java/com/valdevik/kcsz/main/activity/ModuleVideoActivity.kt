/*
 * Plays the elements of one module in a video player above three pager tabs, and reports watch
 * time to the server. The catalog fragment posts a chosen element on the bus. If the element
 * belongs to this module, the activity first reports progress for the previous element, then
 * updates the titles and collect icon, stores the element code and asks the server for a play URL
 * and resume point. A progress listener counts ticks and keeps the latest position, and
 * reportPlayProgress sends both on element switch, restart and destroy.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.ModuleCatalogBean
import com.valdevik.kcsz.bean.VideoPlayBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.main.fragment.ModuleCatalogFragment
import com.valdevik.kcsz.main.fragment.ModulePdfFragment
import com.valdevik.kcsz.main.fragment.RelevantModuleFragment

/**
 * 模块视频
 */
class ModuleVideoActivity : VideoDetailBaseActivity<StandardGSYVideoPlayer>() {
    private val api by lazy { RetrofitClient.instance.create<VideoApi>(VideoApi::class.java) }
    companion object {
        /**
         * Opens the screen for a module with no preselected element, so playCode stays null.
         */
        fun startActivity(context: Context, module_code: String, videoImg: String) {
            val intent = Intent(context, ModuleVideoActivity::class.java)
            intent.putExtra("module_code", module_code)
            intent.putExtra("videoImg", videoImg)
            context.startActivity(intent)
        }

        /**
         * Also passes an element id as playCode, which is handed to the catalog fragment.
         */
        fun startActivityWithPlayCode(
            context: Context,
            parentId: String,
            videoImg: String,
            videoId: String
        ) {
            val intent = Intent(context, ModuleVideoActivity::class.java)
            intent.putExtra("module_code", parentId)
            intent.putExtra("videoImg", videoImg)
            intent.putExtra("playCode", videoId)
            context.startActivity(intent)
        }
    }

    /**
     * Reports the watch time so far and clears the resume offset before clicking start, so the
     * replay does not seek back.
     */
    override fun restartPlay(url: String?, vararg objects: Any) {
        reportPlayProgress()
        seekOnStart = 0L
        findViewById<StandardGSYVideoPlayer>(ViewIds.detailPlayer).startButton.performClick()
    }

    override fun getPlayer(): StandardGSYVideoPlayer? {
        return findViewById(ViewIds.detailPlayer)
    }

    /**
     * Read once from the launching intent; null when the extra is absent.
     */
    private val moduleCode by lazy { intent.getStringExtra("module_code") }
    private val videoImg by lazy { intent.getStringExtra("videoImg") }
    private val playCode by lazy { intent.getStringExtra("playCode") }
    private val adapter: CommonPagerAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    /**
     * Set only when a bus event for this module arrives, so onDestroy and requestCollect check
     * isInitialized first.
     */
    private lateinit var  videoCode : String
    /**
     * 0 means not collected; any other value is shown and toggled as collected.
     */
    private var isCollect = 0

    private fun initTabs() {
        val mViewPager = findViewById<ViewPager>(ViewIds.mViewPager)
        mViewPager.adapter = adapter
        // Tabs appear in insertion order: catalog, PDF, related. notifyDataSetChanged runs after
        // all three are added so the tab layout binds to three pages.
        adapter.addData(ModuleCatalogFragment.newInstance(moduleCode, playCode), "思政元素目录")
            .addData(ModulePdfFragment.newInstance(moduleCode), "PDF讲稿")
            .addData(RelevantModuleFragment.newInstance(moduleCode), "相关元素")
            .notifyDataSetChanged()
        findViewById<XTabLayout>(ViewIds.xTabLayout)
            .setupWithViewPager(findViewById<ViewPager>(ViewIds.mViewPager))
    }

    /**
     * 上传观看时长
     */
    private fun reportPlayProgress() {
        // Skips the request when no progress tick arrived since the last successful report.
        if (playSeconds == 0) {
            return
        }
        LogUtils.e(String.format("播放位置：%s", playPosition))
        // The listener stores milliseconds, and integer division sends whole seconds, so 65400
        // becomes 65.
        val position = playPosition / 1000
        // Snapshot so the success handler subtracts exactly what was sent: if 30 is sent and 3
        // more ticks arrive meanwhile, 3 remain.
        val seconds = playSeconds
        launchNet(
            api.replayModuleAsync(playTime = position, time = seconds, videocode = videoCode),
            object : DialogCallback<String>() {
                override fun handleResult(result: String) {
                    LogUtils.e(String.format("记录成功：%s，播放时长%s，播放位置：%s",  videoCode, playSeconds, position))
                    // The counters go down only on success, by what was sent, so seconds counted
                    // while the request was out stay for the next report. After a failed request
                    // they keep growing and are sent in full with the next report.
                    playPosition = 0
                    playSeconds -= seconds
                }
            })
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, findViewById(ViewIds.black_view))
        initTabs()
        loadCover(getImgUrl(this, videoImg))
        // Events for other modules leave the titles and video alone, but the progress listener
        // below is still set on every event.
        val subscription = Bus.bus
            .ofType(ModuleCatalogBean.Data::class.java)
            .subscribe {
                LogUtils.e("接收ModuleCatlogFragment传递的数据", it.political_modulecode, moduleCode)
                if (it.political_modulecode == moduleCode) {
                    // Runs before videoCode is replaced, so the time counted so far is reported
                    // under the element that was playing.
                    reportPlayProgress()
                    findViewById<TextView>(ViewIds.tv_title).text = it.political_elementtitle
                    findViewById<TextView>(ViewIds.tv_playing_title).text = it.political_elementtitle
                    findViewById<TextView>(ViewIds.tv_source).text = String.format("来源：%s", it.source)
                    videoCode = it.political_elementcode
                    isCollect = it.iscollect
                    if (it.iscollect == 0) {
                        findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_collect_gray)
                    } else {
                        findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_collect_red)
                    }
                    loadVideo(it.type)
                }

                // playSeconds goes up by one per callback, so it counts progress callbacks, which
                // this code reports as seconds.
                getPlayer()?.setGSYVideoProgressListener(object : GSYVideoProgressListener {
                    override fun onProgressChanged(
                        progress: Int,
                        secProgress: Int,
                        currentPosition: Int,
                        duration: Int
                    ) {
                        playSeconds++
                        playPosition = currentPosition
                        LogUtils.e(String.format("已播放：%s秒，播放位置：%s", playSeconds, currentPosition))
                    }
                })
            }
        // Binds the subscription to this activity through the rxbus helper.
        subscription.registerInBus(this)
    }

    /**
     * Written by the progress listener and read and reduced by reportPlayProgress.
     */
    private var playSeconds = 0
    private var playPosition = 0

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before any element was picked would otherwise touch an uninitialized lateinit.
        if (::videoCode.isInitialized && !TextUtils.isEmpty(videoCode)) {
            reportPlayProgress()
        }
    }

    override fun setListener() {
        findViewById<ImageView>(ViewIds.img_collect).setOnClickListener {
            // The request carries only the element code, so the 1 or 0 passed here only chooses
            // which icon and toast to apply on success.
            if (isCollect == 0) {
                requestCollect(1)
            } else {
                requestCollect(0)
            }
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_video
    }

    /**
     * Resume offset in milliseconds, set from the server watch time and reset by restartPlay.
     */
    private var seekOnStart = 0L

    private fun requestCollect(collect: Int) {
        // Nothing to collect until the catalog has picked an element.
        if (!::videoCode.isInitialized) return
        launchNet(api.elementCollectAsync(element_code = videoCode),
                object : DialogCallback<String>(dialog = dialog("加载中")) {
                    override fun handleResult(result: String) {
                        if (collect == 1) {
                            isCollect = 1
                            findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_collect_red)
                            ToastUtils.showShort("收藏成功")
                        } else {
                            isCollect = 0
                            findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_collect_gray)
                            ToastUtils.showShort("取消成功")

                        }
                    }
                }, scope
            )
    }

    private fun loadVideo(type: Int) {
        // An element with an empty code shows a toast and no request is made.
        if (videoCode.isEmpty()) {
            ToastUtils.showShort("暂无课程资源")
            return
        }
        launchNet(api.startPlayAsync(element_code = videoCode),
            object : DialogCallback<VideoPlayBean>() {
                override fun handleResult(result: VideoPlayBean) {
                    LogUtils.e("开始播放")
                    // watchtime is a string of seconds: "42" becomes 42000 ms, and a non-numeric
                    // value falls back to 0, so playback starts at the beginning.
                    seekOnStart = try {
                        (result.watchtime.toInt() * 1000).toLong()
                    } catch (e: Exception) {
                        0L
                    }
                    setVideoUrl(String.format("http://video.example/media/%s/index.m3u8", result.url))
                    findViewById<StandardGSYVideoPlayer>(ViewIds.detailPlayer).setSeekOnStart(seekOnStart)
                    // Type 1 starts playback at once; other types only load the URL and wait for
                    // the user to press start.
                    if (type == 1) {
                        findViewById<StandardGSYVideoPlayer>(ViewIds.detailPlayer).startButton.performClick()
                    }
                }
            }, scope)
    }
}
