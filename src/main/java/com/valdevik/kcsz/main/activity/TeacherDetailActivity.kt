/*
 * Shows an expert's profile: a header with a round avatar, name and description above a pager with
 * two tabs, one for the profile text and one for the courses taught. All four values arrive as
 * intent extras, read lazily under the same keys that Launcher.start writes, so start is the way
 * to open this screen with complete data. Only the speaker code is passed on to both fragments.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.getTeacherImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.fragment.TeacherCourseFragment
import com.valdevik.kcsz.main.fragment.TeacherInfoFragment
import kotlinx.android.synthetic.main.activity_teacher_detail.*

class TeacherDetailActivity : BaseActivity() {

    // Lazy, so each extra is read on first use in initView rather than at construction.
    private val speakerCode by lazy { intent.getStringExtra("speakerCode") }
    private val name by lazy { intent.getStringExtra("name") }
    private val avatar by lazy { intent.getStringExtra("avatar") }
    private val desc by lazy { intent.getStringExtra("desc") }

    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, ll_bg)
        mViewPager.adapter = mAdapter
        // addData returns the adapter, so both pages are chained and announced with one
        // notifyDataSetChanged. The pager then already holds both pages when the tab layout is
        // attached to it below.
        mAdapter.addData(TeacherInfoFragment.newInstance(speakerCode), "专家简介")
            .addData(TeacherCourseFragment.newInstance(speakerCode), "主讲课程")
            .notifyDataSetChanged()
        xTabLayout.setupWithViewPager(mViewPager)
        img_avatar.loadRound(getTeacherImgUrl(avatar))
        tv_name.text = name
        tv_desc.text = desc
        img_close.setOnClickListener {
            finish()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_teacher_detail
    }

    companion object Launcher {
        /**
         * Puts each argument under the key its lazy property reads, then starts the activity from
         * the given context.
         */
        fun start(context: Context, speakerCode: String, name: String, desc: String, avatar: String) {
            Intent(context, TeacherDetailActivity::class.java).run {
                putExtra("speakerCode", speakerCode)
                putExtra("name", name)
                putExtra("desc", desc)
                putExtra("avatar", avatar)
                context.startActivity(this)
            }
        }
    }
}
