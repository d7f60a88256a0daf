/*
 * Shows one exam's details before it starts: the title, date, subject and collected state. From
 * here the user opens ExamActivity in one of two modes, or toggles the collection. The exam id
 * arrives as the "examId" extra set by start. initView and initData each close the screen when
 * that id is empty. initData fetches the details into examDetail. The collect icon stays inactive
 * until that has happened, and then calls the add or delete endpoint depending on
 * examDetail.iscollect. On success it updates that flag and the icon, so the next click does the
 * opposite.
 */
package com.valdevik.kcsz.main.activity.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.AppContext
import com.valdevik.kcsz.DialogCallback
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.ExamApi
import com.valdevik.kcsz.bean.ExamDetailBean
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.extension.launchNet
import com.valdevik.kcsz.core.glide.GlideApp
import com.valdevik.kcsz.core.glide.GlideRoundTransform

class PrepareExamAntivity : BaseActivity() {

    /**
     * The Retrofit service is created on first use, not when the activity is constructed.
     */
    private val api by lazy {
        RetrofitClient.instance.create(ExamApi::class.java)
    }

    /**
     * A missing extra becomes an empty string, so the isEmpty checks catch it the same way as a
     * blank id.
     */
    private val examId by lazy {
        intent.getStringExtra("examId") ?: ""
    }

    companion object {
        fun start(context: Context, id: String) {
            val intent = Intent(context, PrepareExamAntivity::class.java)
            intent.putExtra("examId", id)
            context.startActivity(intent)
        }
    }

    // 数据和状态
    private var examDetail: ExamDetailBean? = null

    override fun initData() {

        // finish() does not stop this method, so the return is needed to keep the request from
        // being sent without an id.
        if (TextUtils.isEmpty(examId)) {
            ToastUtils.showShort("试卷不存在")
            finish()
            return
        }
        // The loaded bean is kept in examDetail, which the collect click listener needs before it
        // will do anything.
        launchNet(api.getExamDetailsAsync(examId = examId), object : DialogCallback<ExamDetailBean>() {
            override fun handleResult(result: ExamDetailBean) {
                //改变UI
                findViewById<TextView>(R.id.tv_title).text = result.data.examname
                findViewById<TextView>(R.id.tv_exam_time).text = String.format(getString(R.string.send_date), result.data.examdate)
                findViewById<TextView>(R.id.tv_exam_classfication).text = String.format(getString(R.string.in_subjects), result.data.fullname)
                // An iscollect of 0 means not collected and shows the gray icon; any other value
                // shows the red one.
                if(result.iscollect==0){
                    findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.ic_collect_gray)
                }else{
                    findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.ic_collect_red)

                }
                examDetail=result

            }

        },scope)

    }

    override fun initView() {
        if (TextUtils.isEmpty(examId)) {
            ToastUtils.showShort("试卷不存在")
            finish()
            return
        }
        // Pads the view with id root so its content clears the status bar.
        StatusBarUtil.setPaddingSmart(activity, findViewById<Toolbar>(R.id.root))

        // Uses the application context, so the load is not bound to this activity's lifecycle. The
        // local image is center-cropped first, then given rounded corners.
        GlideApp.with(AppContext.instance)
            .load(R.mipmap.start_exam)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .transform(CenterCrop(),GlideRoundTransform(90))
            .into(findViewById<ImageView>(R.id.img_bg))
    }

    override fun setListener() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_practice_mode).setOnClickListener {
            // The third argument picks the mode: 0 for the practice entry, 1 for the exam entry.
            ExamActivity.startByExamId(activity, examId, 0)
        }
        findViewById<View>(R.id.tv_exam_mode).setOnClickListener {
            ExamActivity.startByExamId(activity, examId, 1)
        }
        findViewById<View>(R.id.img_collect).setOnClickListener {
            // Clicks do nothing until initData has stored the details.
            val detail = examDetail ?: return@setOnClickListener
            if(detail.iscollect==0){
                collect()
            }else{
                uncollect()
            }
        }
    }

    private fun collect() {
        launchNet(api.addCollectAsync(examId = examId), object : DialogCallback<String>(dialog = dialog("收藏中")) {
            override fun handleResult(result: String) {
                // Changing the cached flag sends the next click down the uncollect branch.
                examDetail?.iscollect = 1
                findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.ic_collect_red)
                ToastUtils.showShort("收藏成功")
            }

        },scope)
    }

    private fun uncollect() {
        launchNet(api.deleteCollectAsync(examId = examId), object : DialogCallback<String>(dialog = dialog("取消收藏")) {
            override fun handleResult(result: String) {
                // Resetting to 0 sends the next click back down the collect branch.
                examDetail?.iscollect = 0
                findViewById<ImageView>(R.id.img_collect).setImageResource(R.mipmap.ic_collect_gray)
                ToastUtils.showShort("取消成功")
            }

        },scope)
    }

    override fun getContentView(): Int {
        return R.layout.activity_prepare_test_antivity
    }

}
