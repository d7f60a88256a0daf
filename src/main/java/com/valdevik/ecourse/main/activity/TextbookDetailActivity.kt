/*
 * Shows one textbook's details from a bean that start passes as a serialized extra. initData fills
 * the header text and cover image from that bean. initView builds a three-page pager of
 * TextbookDetailFragment instances, each given the same bean and a page index from 1 to 3, and
 * links the tab strip to it. The bean is read lazily on first use, so the activity must be
 * launched through start or with an equivalent "data" extra.
 */
package com.valdevik.ecourse.main.activity

import android.content.Context
import android.content.Intent

import com.valdevik.ecourse.imageUrl
import com.valdevik.ecourse.loadImage
import com.valdevik.ecourse.api.HomeApi
import com.valdevik.ecourse.bean.TextbookBean
import com.valdevik.ecourse.core.RetrofitClient
import com.valdevik.ecourse.core.base.BaseActivity
import com.valdevik.ecourse.core.base.CommonPagerAdapter
import com.valdevik.ecourse.main.fragment.TextbookDetailFragment
import com.valdevik.kcsz.R
import kotlinx.android.synthetic.main.activity_textbook_detail.*

class TextbookDetailActivity : BaseActivity() {

    private val api by lazy { RetrofitClient.getInstance().create(HomeApi::class.java) }
    // The cast throws if the "data" extra is missing or is not a TextbookBean; start puts it under
    // this key.
    private val data by lazy { intent.getSerializableExtra("data") as TextbookBean }
    private val adapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun getContentView(): Int {
        return R.layout.activity_textbook_detail
    }

    override fun initData() {
        tv_title.text = data.textbook_name
        tv_experts.text = String.format("首席专家：%s", data.chief_expert)
        tv_isbn.text = String.format("ISBN：%s", data.isbn)
        tv_press.text = data.press
        tv_other.text = data.author
        tv_desc.text = String.format("对应课程：%s", data.correspond_courses)
        // The stored image path goes through imageUrl with this context before loading, rather
        // than being used as is.
        img.loadImage(imageUrl(this, data.texbook_image))
    }

    override fun initView() {
        setToolbar("", true)
        // The adapter is attached before pages are added, and the notifyDataSetChanged at the end
        // of the chain makes the pager pick up all three pages together.
        mViewPager.adapter = adapter
        adapter
                .addData(TextbookDetailFragment.newInstance(1, data), "图书简介")
                .addData(TextbookDetailFragment.newInstance(2, data), "图书目录")
                .addData(TextbookDetailFragment.newInstance(3, data), "教材特色")
                .notifyDataSetChanged()
        // Runs after the pages exist, so the tabs are built from the three pages and titles added
        // above.
        xTabLayout.setupWithViewPager(mViewPager)

    }

    override fun hasToolbar(): Boolean {
        return true
    }

    companion object {

        fun start(context: Context, data: TextbookBean) {
            val intent = Intent(context, TextbookDetailActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
