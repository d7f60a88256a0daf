/*
 * Displays one case's video page. The Navigator start call passes caseId and videoImg as extras.
 * initData fetches the case detail and fills the title, author, keyword and collect icon from the
 * first case entry, and only after that requests the play address and hands an m3u8 URL to the
 * base player. The detail kept in caseDetail is the state shared between the loaded page and the
 * collect button, whose verify field decides which way a tap toggles. initView gives both tab
 * fragments the same caseId.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.CaseDetailBean
import com.valdevik.kcsz.bean.VideoPlayBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.getJxImgUrl
import com.valdevik.kcsz.main.fragment.CaseIntroductionFragment
import com.valdevik.kcsz.main.fragment.RelevantCaseFragment
import kotlinx.android.synthetic.main.activity_case_video.*

class CaseVideoActivity : VideoDetailBaseActivity<StandardGSYVideoPlayer>() {

    companion object Navigator {

        /**
         * The caseId and videoImg properties read both extras back lazily, so the keys here must
         * match those lookups.
         */
        fun start(context: Context, caseId: String, videoImg: String) {
            val intent = Intent(context, CaseVideoActivity::class.java)
            intent.putExtra("caseId", caseId)
            intent.putExtra("videoImg", videoImg)
            context.startActivity(intent)
        }

    }

    // Lazy, so the extra is read on first access in initView or initData; it is null when the
    // extra is absent.
    private val caseId by lazy { intent.getStringExtra("caseId") }
    private val videoImg by lazy { intent.getStringExtra("videoImg") }

    private val api by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }

    // Stays null until the detail request succeeds, so the collect button ignores taps until then;
    // updateCollect writes verify back into it.
    private var caseDetail: CaseDetailBean? = null

    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun initData() {
        // An empty or missing case id closes the screen before any request or view status change.
        if (TextUtils.isEmpty(caseId)){
            ToastUtils.showShort("视频不存在")
            finish()
            return
        }
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        launchNet(api.caseDetailAsync(case_code = caseId, page = 1), object : DialogCallback<CaseDetailBean>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                finish()
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
            }

            // Only the first entry of result.data.case feeds the header texts.
            override fun handleResult(result: CaseDetailBean) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                caseDetail = result
                // The cover comes from the videoImg extra passed to start, not from the detail
                // response.
                loadCover(getJxImgUrl(videoImg))
                tv_title.text = result.data.case[0].teacher_casesname
                tv_author.text = String.format("作者：%s", result.data.case[0].speaker_code)
                tv_keyword.text = String.format("关键词：%s", result.data.case[0].teacher_keyword)
                // A verify of 0 shows the gray icon, and any other value shows the red one.
                if (result.verify == 0) {
                    //没有收藏
                    img_collect.setImageResource(R.mipmap.ic_collect_gray)
                } else {
                    // 收藏
                    img_collect.setImageResource(R.mipmap.ic_collect_red)
                }
                // The play request starts only after the detail succeeds, so a failed detail load
                // never sets a video URL.
                loadVideoUrl()
            }
        }, scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, black_view)
        mViewPager.adapter = mAdapter
        // Tab order follows the addData calls, with the introduction first and related cases
        // second, both keyed by the same caseId.
        mAdapter.addData(CaseIntroductionFragment.newInstance(caseId), "案例简介")
                .addData(RelevantCaseFragment.newInstance(caseId), "相关案例")
                .notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
    }

    override fun setListener() {
        img_collect.setOnClickListener {
            // A verify of 0 means not collected, so the tap asks to collect (1); any other value
            // asks to cancel (0).
            if (caseDetail == null) return@setOnClickListener
            if (caseDetail != null && caseDetail!!.verify == 0) {
                updateCollect(1)
            } else {
                updateCollect(0)
            }
        }
    }

    override fun getContentView(): Int = R.layout.activity_case_video

    override fun getPlayer(): StandardGSYVideoPlayer? {
        return detailPlayer
    }

    private fun loadVideoUrl() {
        launchNet(api.casePlayAsync(case_code = caseId), object : DialogCallback<VideoPlayBean>() {
            override fun handleResult(result: VideoPlayBean) {
                // The play response supplies only a path segment, which is formatted into a fixed
                // host template to form the HLS playlist address.
                setVideoUrl(String.format("http://video-host.example/jxppt/%s/index.m3u8", result.teachercases_url))
            }
        }, scope)
    }

    // The request sends only the case code, identical for collect and cancel. verify decides only
    // what handleResult writes into caseDetail and which icon and toast follow, and these updates
    // happen only in handleResult.
    private fun updateCollect(verify: Int) {
        launchNet(api.caseCollectAsync(case_code = caseId), object : DialogCallback<String>(dialog = dialog("")) {
            override fun handleResult(result: String) {
                if (verify == 1) {
                    caseDetail?.apply {
                        this.verify = 1
                    }
                    img_collect.setImageResource(R.mipmap.ic_collect_red)
                    ToastUtils.showShort("收藏成功")
                } else {
                    caseDetail?.apply {
                        this.verify = 0
                    }
                    img_collect.setImageResource(R.mipmap.ic_collect_gray)
                    ToastUtils.showShort("取消成功")
                }
            }
        }, scope)
    }

}
