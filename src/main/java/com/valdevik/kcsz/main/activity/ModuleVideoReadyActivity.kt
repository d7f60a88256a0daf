package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.bean.VideoReadyBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.exception.RequestException
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.widget.ViewStatusManager
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadImage
import com.valdevik.kcsz.widget.RatioImageView

class ModuleVideoReadyActivity : BaseActivity() {

    private val api: VideoApi by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }

    /**
     * The key must match the one written in start().
     */
    private val moduleCode by lazy {
        intent.getStringExtra("module_code")
    }

    private val videoImg by lazy {
        intent.getStringExtra("videoImg")
    }

    override fun getContentView(): Int
        = R.layout.activity_video_ready

    override fun initData() {
        val mViewStatusManager =
            findViewById<ViewStatusManager>(ViewIds.mViewStatusManager)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // The !! throws if the "module_code" extra is missing.
        launchNet(api.videoReadyAsync(module_code = moduleCode!!),
            object : DialogCallback<VideoReadyBean>() {
                override fun onError(e: RequestException) {
                    super.onError(e)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
                }

                override fun handleResult(result: VideoReadyBean) {
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    list = result.list
                    //是否关注
                    if (result.list.iscollect == 0) {
                        // Only 0 shows the not-followed icon; any other value counts as followed.
                        findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_gz_false)
                    } else {
                        findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_gz_true)
                    }
                    // 头图
                    findViewById<RatioImageView>(ViewIds.img_video).loadImage(getImgUrl(result.list.political_moduleimage))
                    // 标题
                    findViewById<TextView>(ViewIds.tv_title).text = result.list.political_modulename
                    // 描述
                    findViewById<TextView>(ViewIds.tv_desc).text = "\t\t"+result.list.political_moduleinto
                    val mInflater = LayoutInflater.from(activity)
                    //关键词
                    val datas: MutableList<String> = ArrayList()
                    // Keywords are split on "、", e.g. "a、b" gives two tags, while an empty string
                    // gives one empty tag. Any exception leaves the list as filled so far, with no
                    // tags at all in the worst case.
                    try {
                        result.list.module_keywords.split("、").forEach {
                            datas.add(it)
                        }
                    } catch (e: Exception) {
                    }
                    findViewById<TagFlowLayout>(ViewIds.mFlowLayout).adapter = object : TagAdapter<String>(datas) {
                        override fun getView(parent: FlowLayout?, position: Int, t: String?): View? {
                            // Not attached to the parent here, because TagFlowLayout adds the
                            // returned view itself.
                            val mTextView = mInflater.inflate(R.layout.item_keyword,
                                findViewById<TagFlowLayout>(ViewIds.mFlowLayout),
                                false) as TextView
                            mTextView.text = t
                            return mTextView
                        }
                    }
                }
            }, scope)
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, findViewById<ImageView>(ViewIds.img_close))
        // A missing or empty code shows a toast and closes the screen.
        if (TextUtils.isEmpty(moduleCode)) {
            ToastUtils.showShort("信息有误")
            finish()
        }
    }

    override fun setListener() {
        findViewById<ImageView>(ViewIds.img_close).setOnClickListener {
            finish()
        }
        findViewById<Button>(ViewIds.bt_to_video).setOnClickListener {
            ModuleVideoActivity.start(activity,
                moduleCode,
                videoImg)
        }

        findViewById<ImageView>(ViewIds.img_collect).setOnClickListener {
            // list stays null until the first load succeeds, so taps before then do nothing.
            list?.let {
                if (it.iscollect == 0) {
                    collect()
                } else {
                    uncollect()
                }
            }
        }
    }

    /**
     * 关注
     */
    private fun collect() {
        launchNet(api.moduleCollectAsync(module_code = moduleCode),
            object : DialogCallback<String>(dialog = dialog("关注中")) {
                override fun handleResult(result: String) {
                    // Updating the cached flag makes the next tap on the icon go to uncollect().
                    list?.iscollect = 1
                    findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_gz_true)
                    ToastUtils.showShort("关注成功")
                }
            }, scope)
    }

    /**
     * 取消关注
     */
    private fun uncollect() {
        // Calls the same endpoint as collect(); only the cached flag, icon and toast set here
        // differ.
        launchNet(api.moduleCollectAsync(module_code = moduleCode),
            object : DialogCallback<String>(dialog = dialog("取消关注")) {
                override fun handleResult(result: String) {
                    list?.iscollect = 0
                    findViewById<ImageView>(ViewIds.img_collect).setImageResource(R.mipmap.ic_gz_false)
                    ToastUtils.showShort("取消成功")
                }
            }, scope)
    }


    /**
     * Cached result of the last successful load; the collect handlers change its iscollect in
     * place.
     */
    private var list: VideoReadyBean.List? = null


    companion object {
        /**
         * Writes the extras under the keys read by the lazy properties above.
         */
        fun start(context: Context, module_code: String, videoImg: String) {
            val starter = Intent(context, ModuleVideoReadyActivity::class.java)
                .putExtra("module_code", module_code)
                .putExtra("videoImg", videoImg)
            context.startActivity(starter)
        }
    }
}
