/*
 * Shows one tab of a textbook's details, chosen by a position number. newInstance puts the
 * position and the TextbookBean into the arguments, and initData reads them lazily. Position 1
 * shows the description and a formatted list of specifications, 2 shows the catalog, and 3 shows
 * the features. Any other position leaves the views as the layout defines them.
 */
package com.valdevik.kcsz.main.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.core.base.BaseFragment
import com.valdevik.kcsz.orIfEmpty

class TextbookDetailFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_textbook_detail
    }

    /**
     * getInt gives 0 when the key is missing and the whole value is null without arguments.
     * Neither case matches a branch in initData, so nothing is shown.
     */
    private val position by lazy { arguments?.getInt("position") }

    /**
     * Only read inside the three branches. A missing bundle or key makes the non-null cast throw
     * at that point.
     */
    private val data by lazy { arguments?.getSerializable("data") as TextbookBean }

    override fun initData() {
        when (position) {
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_jj).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_tsjs).visibility = View.VISIBLE
                // Builds one "label: value" line per field. A null field is printed as the text
                // "null" by the string template.
                val ts: String = "出版社：${data.press}\n" +
                        "ISBN：${data.isbn}\n" +
                        "版面字数：${data.words_number}\n" +
                        "开本：${data.format}\n" +
                        "装帧形式：${data.binding_form}\n" +
                        "组编：${data.compile}\n" +
                        "首席专家：${data.chief_expert}\n" +
                        "出版时间：${data.publication_time}\n" +
                        "一级分类：${data.primary_type}\n" +
                        "二级分类：${data.secondary_type}\n" +
                        "重点项目：${data.key_projects}\n"
                requireView().findViewById<TextView>(R.id.tv_tsjs).text = ts
                requireView().findViewById<TextView>(R.id.tv_jj).text =
                    data.textbook_info.orIfEmpty("暂无简介")
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_tsml).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_tsml).text = data.catalog
            }
            // Reuses the ll_jj and tv_jj views from branch 1, but fills them with the features
            // text instead of the description.
            3 -> {
                requireView().findViewById<LinearLayout>(R.id.ll_jj).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_jj).text =
                    data.texbook_chara.orIfEmpty("暂无信息")
            }
        }
    }

    companion object {
        fun newInstance(position: Int, data: TextbookBean) =
            TextbookDetailFragment().apply {
                // bundleOf stores the bean as a Serializable, which is why data reads it back with
                // getSerializable.
                arguments = bundleOf("position" to position, "data" to data)
            }
    }
}
