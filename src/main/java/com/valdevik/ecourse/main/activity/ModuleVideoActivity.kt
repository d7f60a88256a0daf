/*
 * Plays the videos of one module, with three fragment tabs keyed by the module code. Playback is
 * driven by the RxBus: a ModuleCatalogBean.Data event for this module sets the titles, source,
 * collect state and videocode, then playVideo fetches the stream path and plays it. SPUtils keeps
 * a playback position under each element code. onDestroy writes that position and playVideo reads
 * it back to seek. Collect taps go through collect, which changes collectStatus only after the
 * request succeeds.
 */
package com.valdevik.ecourse.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.api.VideoApi
import com.valdevik.ecourse.bean.ModuleCatalogBean
import com.valdevik.ecourse.bean.VideoPlayBean
import com.valdevik.ecourse.createCoverImage
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.CommonPagerAdapter
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.main.fragment.ModuleCatalogFragment
import com.valdevik.ecourse.main.fragment.ModulePdfFragment
import com.valdevik.ecourse.main.fragment.RelevantModuleFragment
import com.valdevik.kcsz.R

import kotlinx.android.synthetic.main.activity_video.*

class ModuleVideoActivity : VideoDetailBaseActivity<StandardGSYVideoPlayer>() {
    // The Retrofit service is created on first use, from the shared RetrofitClient.
    private val api: VideoApi by lazy {
        RetrofitClient.instance.create(VideoApi::class.java)
    }
    // Both launch helpers put this extra. It filters bus events and is passed to all three
    // fragments.
    private val module_code by lazy {
        intent.getStringExtra("module_code")
    }
    private val videoImg by lazy {
        intent.getStringExtra("videoImg")
    }
    // Only launchWithPlay sets this extra, so after launch it is null and reaches the catalog
    // fragment as null.
    private val playCode by lazy {
        intent.getStringExtra("playCode")
    }
    // Stays unset until the first matching bus event, which is why onDestroy and the collect click
    // check isInitialized before reading it.
    private lateinit var videocode: String
    // 0 means not collected and any other value means collected, matching the gray or red icon.
    private var collectStatus = 0

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    private fun setupViewPager() {
        // The adapter is attached before pages are added. The tab layout is linked last, after
        // notifyDataSetChanged, so it picks up the three titled pages.
        mViewPager.adapter = mAdapter
        mAdapter.addData(ModuleCatalogFragment.newInstance(module_code, playCode), "思政元素目录")
            .addData(ModulePdfFragment.newInstance(module_code), "PDF讲稿")
            .addData(RelevantModuleFragment.newInstance(module_code), "相关元素")
            .notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, black_view)
        setupViewPager()
        setCoverImage(createCoverImage(videoImg))
        // Switch to the element picked in the catalog of this module
        Bus.bus.ofType(ModuleCatalogBean.Data::class.java)
            .subscribe {
                // Events carrying another module's code are ignored, so only elements of this
                // module switch the player.
                if (it.political_modulecode == module_code) {
                    tv_title.text = it.political_elementtitle
                    tv_playing_title.text = it.political_elementtitle
                    tv_source.text = "来源：${it.source}"
                    videocode = it.political_elementcode
                    collectStatus = it.iscollect
                    if (it.iscollect == 0) {
                        img_collect.setImageResource(R.mipmap.ic_collect_gray)
                    } else {
                        img_collect.setImageResource(R.mipmap.ic_collect_red)
                    }
                    // This runs after videocode is assigned, because playVideo reads it.
                    playVideo(it.type)
                }
            }.registerInBus(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Remember the playback position of the current video
        if (::videocode.isInitialized && !TextUtils.isEmpty(videocode)) {
            // The position is stored under the element code, so each element resumes separately
            // when playVideo reads this key again.
            SPUtils.getInstance().put(videocode, detailPlayer.gsyVideoManager.currentPosition)
            "当前播放位置：${detailPlayer.gsyVideoManager.currentPosition}"
        }
    }

    override fun setListener() {
        img_collect.setOnClickListener {
            // There is nothing to collect until the catalog has picked an element.
            if (!::videocode.isInitialized) return@setOnClickListener
            // A tap requests the opposite of the current state, for example 0 leads to collect(1).
            if (collectStatus == 0) {
                collect(1)
            } else {
                collect(0)
            }
        }
    }


    override val contentView: Int
        get() = R.layout.activity_video


    private fun playVideo(type: Int) {
        // An empty element code shows a toast and sends no request.
        if (videocode.isEmpty()) {
            ToastUtils.showShort("暂无课程资源")
            return
        }
        launchNet(
            api.getVideoPlay(
                political_elementcode = videocode
            ),
            object : NetCallback<VideoPlayBean>() {
                override fun onSuccess(result: VideoPlayBean) {
                    LogUtils.e("开始播放")
                    // result.url is inserted as the path segment of the m3u8 index address.
                    setVideoUrl(String.format("http://video.example/media/%s/index.m3u8", result.url))
                    // Only type 1 starts playback at once, by clicking the start button. Other
                    // types wait for the user to tap.
                    if (type==1){
                        detailPlayer.startButton.performClick()
                    }
                    // This seeks to the position saved by onDestroy for the same element code.
                    detailPlayer.setSeekOnStart(SPUtils.getInstance().getLong(videocode))
                }
            },
            scope
        )
    }

    override fun getPlayer(): StandardGSYVideoPlayer? {
        return detailPlayer
    }

    private fun collect(collect: Int) {
        // The request carries only the element code. The collect argument decides which state and
        // icon are applied once it succeeds.
        launchNet(
            api.collectVideo(
                political_elementcode = videocode
            ),
            object : NetCallback<String>(dialog = dialog("加载中")) {
                override fun onSuccess(result: String) {
                    if (collect == 1) {
                        collectStatus = 1
                        img_collect.setImageResource(R.mipmap.ic_collect_red)
                        ToastUtils.showShort("收藏成功")
                    } else {
                        collectStatus = 0
                        img_collect.setImageResource(R.mipmap.ic_collect_gray)
                        ToastUtils.showShort("取消成功")
                    }
                }
            },
            scope
        )
    }


    companion object {

        /**
         * parentId becomes module_code and videoId becomes playCode for the catalog fragment.
         */
        fun launchWithPlay(context: Context, parentId: String,videoImg:String,videoId: String) {
            val intent = Intent(context,ModuleVideoActivity::class.java)
            intent.putExtra("module_code", parentId)
            intent.putExtra("videoImg", videoImg)
            intent.putExtra("playCode", videoId)
            context.startActivity(intent)
        }

        /**
         * No playCode extra is set here.
         */
        fun launch(context: Context, module_code: String,videoImg:String) {
            val intent = Intent(context,ModuleVideoActivity::class.java)
            intent.putExtra("module_code", module_code)
            intent.putExtra("videoImg", videoImg)
            context.startActivity(intent)
        }
    }



}
