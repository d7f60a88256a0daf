/*
 * Shows a course module's details before playback. It reads the module code and image from the
 * intent and loads the module record through VideoApi, switching the ViewStatusManager from
 * loading to error or success. On success it fills the image, title, description, keyword tags and
 * follow icon, and keeps the record in list. The follow icon's click handler reads list to choose
 * collect or cancelCollect, and those update the record's iscollect flag and the icon once their
 * request succeeds. The start button opens ModuleVideoActivity with the same module code and image
 * that start put into the intent.
 */
package com.valdevik.ecourse.main.activity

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
import com.valdevik.ecourse.NetCallback
import com.valdevik.ecourse.api.VideoApi
import com.valdevik.ecourse.bean.VideoReadyBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.ecourse.core.exception.RequestException
import com.valdevik.ecourse.core.extension.launchNet
import com.valdevik.ecourse.core.widget.ViewStatusManager
import com.valdevik.ecourse.imageUrl
import com.valdevik.ecourse.loadImage
import com.valdevik.kcsz.R

class ModuleVideoReadyActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.getInstance().create(VideoApi::class.java) }
    /**
     * Read lazily from the extras that start puts in; it is null when the activity was opened
     * without that key.
     */
    private val moduleCode by lazy { intent.getStringExtra("module_code") }
    private val videoImg by lazy { intent.getStringExtra("videoImg") }
    /**
     * Stays null until the load succeeds, so the follow toggle has nothing to act on before then.
     */
    private var list: VideoReadyBean.List? = null
    override fun initData() {
        val mViewStatusManager =
            findViewById<ViewStatusManager>(R.id.mViewStatusManager)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        launchNet(
            this,
            api.getVideoReady(moduleCode = moduleCode!!),
            object : NetCallback<VideoReadyBean>() {
                override fun onError(exception: RequestException) {
                    super.onError(exception)
                    val mViewStatusManager =
                        findViewById<ViewStatusManager>(R.id.mViewStatusManager)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.error)
                }

                override fun onSuccess(result: VideoReadyBean) {
                    list = result.list
                    val mViewStatusManager =
                        findViewById<ViewStatusManager>(R.id.mViewStatusManager)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    // Only 0 counts as not followed; any other value, such as 1, shows the
                    // followed icon.
                    if (result.list.iscollect == 0) {
                        findViewById<ImageView>(R.id.img_collect)
                            .setImageResource(R.mipmap.ic_gz_false)
                    } else {
                        findViewById<ImageView>(R.id.img_collect)
                            .setImageResource(R.mipmap.ic_gz_true)
                    }
                    val img_video = findViewById<ImageView>(R.id.img_video)
                    img_video.loadImage(imageUrl(result.list.political_moduleimage))
                    val tv_title = findViewById<TextView>(R.id.tv_title)
                    tv_title.text = result.list.political_modulename
                    val tv_desc = findViewById<TextView>(R.id.tv_desc)
                    // Two tab characters are put in front of the text to indent the first line of
                    // the description.
                    tv_desc.text = "${"\t\t"}${result.list.political_moduleinto}"
                    val mInflater = LayoutInflater.from(activity)
                    val mVals = ArrayList<String>()
                    // 关键词字符串用顿号分隔
                    try {
                        // For example "a、b、c" gives three tags, and a string without the separator
                        // gives one tag holding the whole text.
                        val split = result.list.module_keywords.split("、")
                        for (s in split) {
                            mVals.add(s)
                        }
                    } catch (e: Exception) {
                    }
                    val mFlowLayout = findViewById<TagFlowLayout>(R.id.mFlowLayout)
                    // The adapter is built once over mVals; each tag inflates item_keyword with
                    // attachToRoot false, so the view is returned unattached and the flow layout
                    // adds it itself.
                    mFlowLayout.adapter = object : TagAdapter<String>(mVals) {
                        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                            val tv = mInflater.inflate(
                                R.layout.item_keyword,
                                findViewById<TagFlowLayout>(R.id.mFlowLayout),
                                false
                            ) as TextView
                            tv.text = t
                            return tv
                        }
                    }
                }
            },
            getScope()
        )
    }

    override fun initView() {
        val img_close = findViewById<ImageView>(R.id.img_close)
        StatusBarUtil.setPaddingSmart(this, img_close)
        // A missing or empty module code shows a toast and closes the screen at once, before any
        // details are shown.
        if (TextUtils.isEmpty(moduleCode)) {
            ToastUtils.showShort("信息有误")
            finish()
        }
    }

    override fun setListener() {
        val img_close = findViewById<ImageView>(R.id.img_close)
        img_close.setOnClickListener { finish() }
        val bt_to_video = findViewById<Button>(R.id.bt_to_video)
        bt_to_video.setOnClickListener {
            // Passes on the same module code and cover image that came in through start.
            ModuleVideoActivity.launch(activity, moduleCode!!, videoImg!!)
        }
        val img_collect = findViewById<ImageView>(R.id.img_collect)
        img_collect.setOnClickListener {
            // A tap before the load has succeeded returns here and does nothing.
            val module = list ?: return@setOnClickListener
            if (module.iscollect == 0) {
                collect()
            } else {
                cancelCollect()
            }
        }

    }

    /**
     * Sends the same changeCollect request as collect; the two differ only in the flag, icon,
     * dialog text and toast that follow.
     */
    private fun cancelCollect() {
        launchNet(
            this,
            api.changeCollect(moduleCode = moduleCode!!),
            object : NetCallback<String>(dialog = dialog("取消关注")) {
                override fun onSuccess(result: String) {
                    // Keeping the stored flag in step means the next tap on the icon calls
                    // collect.
                    list?.iscollect = 0
                    val img_collect = findViewById<ImageView>(R.id.img_collect)
                    img_collect.setImageResource(R.mipmap.ic_gz_false)
                    ToastUtils.showShort("取消成功")
                }
            },
            getScope()
        )
    }

    override fun getContentView(): Int {
        return R.layout.activity_video_ready
    }

    private fun collect() {
        launchNet(
            this,
            api.changeCollect(moduleCode = moduleCode!!),
            object : NetCallback<String>(dialog = dialog("关注中")) {
                override fun onSuccess(result: String) {
                    // With the flag set to 1, the next tap on the icon calls cancelCollect.
                    list?.iscollect = 1
                    val img_collect = findViewById<ImageView>(R.id.img_collect)
                    img_collect.setImageResource(R.mipmap.ic_gz_true)
                    ToastUtils.showShort("关注成功")
                }
            },
            getScope()
        )
    }

    companion object {
        /**
         * This is where the module_code and videoImg extras read by the lazy fields are supplied.
         */
        fun start(context: Context, moduleCode: String, videoImg: String) {
            val i = Intent(context, ModuleVideoReadyActivity::class.java)
            i.putExtra("module_code", moduleCode)
            i.putExtra("videoImg", videoImg)
            context.startActivity(i)
        }
    }
}
