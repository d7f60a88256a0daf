/*
 * Shows one textbook's details. The caller hands a TextbookBean to start(), and the activity reads
 * it back lazily from the intent extra. initView builds three tabbed fragments from that same
 * bean, and initData fills the header text and the cover image from its fields.
 */
package com.valdevik.kcsz.main.activity

import android.content.Context
import android.content.Intent
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.api.HomeApi
import com.valdevik.kcsz.core.RetrofitClient
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.core.base.CommonPagerAdapter
import com.valdevik.kcsz.getTextbookImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.fragment.TextbookDetailFragment
import kotlinx.android.synthetic.main.activity_textbook_detail.*

class TextbookDetailActivity: BaseActivity() {


    private val api by lazy {
        RetrofitClient.getInstance().create(HomeApi::class.java)
    }

    private val data: TextbookBean by lazy {
        // If the extra is missing or of another type, this cast throws the first time data is
        // read.
        intent.getSerializableExtra("data") as TextbookBean
    }

    private val mAdapter by lazy { CommonPagerAdapter(supportFragmentManager) }

    override fun initView() {

        setToolbar("",true)

        mViewPager.adapter = mAdapter

        // Each fragment gets the same bean and an index from 1 to 3 that follows the tab title
        // order. notifyDataSetChanged runs once, after all three pages are added.
        mAdapter.addData(TextbookDetailFragment.newInstance(1, data),"图书简介")
            .addData(TextbookDetailFragment.newInstance(2, data),"图书目录")
            .addData(TextbookDetailFragment.newInstance(3, data),"教材特色").notifyDataSetChanged()

        // This runs after the adapter is filled, so the tabs are set up against all three pages.
        xTabLayout.setupWithViewPager(mViewPager)

    }


    override fun initData() {
        tv_title.text = data.textbook_name
        tv_experts.text = String.format("首席专家：%s", data.chief_expert)
        tv_isbn.text = String.format("ISBN：%s", data.isbn)
        tv_press.text = data.press
        tv_other.text = data.author
        tv_desc.text = String.format("对应课程：%s", data.correspond_courses)
        img.loadRound(getTextbookImgUrl(data.texbook_image))
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.activity_textbook_detail
    }

    companion object Launcher{
        fun start(context: Context, data: TextbookBean ) {
            val intent = Intent(context, TextbookDetailActivity::class.java)
            // The bean goes in as a Serializable extra under "data", the key the lazy data field
            // reads.
            intent.putExtra("data",data)
            context.startActivity(intent)
        }
    }
}
