/*
 * Shows one row per history category, with the category name, an optional HTML description and up
 * to four course cards laid out over two rows. Each bind first resets the visibility of the
 * description and of both card rows, because holders are recycled. Then it fills the cards from
 * the item's course list. Tapping a filled card opens CourseVideoActivity for that course, and the
 * more button opens MorePartsHistoryActivity for the whole category.
 */
package com.valdevik.kcsz.main.adapter

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.AppContext
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.PartsHistoryBean
import com.valdevik.kcsz.core.glide.GlideApp
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.MorePartsHistoryActivity
import kotlinx.android.synthetic.main.item_parts_history.view.*

class PartsHistoryAdapter : BaseQuickAdapter<PartsHistoryBean, BaseViewHolder>(
    R.layout.item_parts_history
) {


    override fun convert(helper: BaseViewHolder, item: PartsHistoryBean) {
        // An empty description hides the whole info block, so a recycled holder never shows the
        // previous category's text.
        if (TextUtils.isEmpty(item.typeinto)) {
            helper.itemView.rl_info.visibility = View.GONE
        } else {
            helper.itemView.rl_info.visibility = View.VISIBLE
            // Show italic parts of the description in yellow
            val tempTypeInto = item.typeinto.replace("<i>", "<i><font color=\"#FCFF00\">")
                .replace("</i>", "</font></i>")
            // After the replacements, "<i>x</i>" becomes an italic x wrapped in a yellow font tag
            // before it is rendered.
            helper.itemView.tv_title.text = Html.fromHtml(tempTypeInto)
        }


        helper.setText(R.id.tv_type_name, item.typename)

        // Both card rows start hidden and are shown again only as the course count needs, so rows
        // left visible by an earlier bind are cleared.
        helper.itemView.layout1.visibility = View.GONE
        helper.itemView.layout2.visibility = View.GONE

        if (!item.list.isEmpty()) {
            helper.itemView.layout1.visibility = View.VISIBLE
        }
        // Only three or more courses show the second row; for example, two courses show just the
        // first.
        if (item.list.size > 2) {
            helper.itemView.layout2.visibility = View.VISIBLE
        }
        val relativeLayoutList = arrayListOf<RelativeLayout>(
            helper.itemView.cardView1,
            helper.itemView.cardView2,
            helper.itemView.cardView3,
            helper.itemView.cardView4
        )
        val imgCourseList = arrayListOf<ImageView>(
            helper.itemView.img_course1,
            helper.itemView.img_course2,
            helper.itemView.img_course3,
            helper.itemView.img_course4
        )

        val titleList = arrayListOf<TextView>(
            helper.itemView.tv_course_img_title1,
            helper.itemView.tv_course_img_title2,
            helper.itemView.tv_course_img_title3,
            helper.itemView.tv_course_img_title4
        )

        // With no courses both rows stay hidden, so the card setup and the more-button listener
        // below are skipped.
        if(item.list==null || item.list.isEmpty()) return;

        // There are four slots, so at most four courses are shown and any entries past the fourth
        // are ignored. A slot with no course drops what a recycled holder showed in it before.
        imgCourseList.forEachIndexed { index, imageView ->
            if (index < item.list.size) {
                imageView.loadRound(getCourseImgUrl(item.list[index].course_image))
            } else {
                GlideApp.with(AppContext.instance()).clear(imageView)
            }
        }
        titleList.forEachIndexed { index, textView ->
            if (index < item.list.size) {
                textView.text = item.list[index].course_name
            } else {
                textView.text = ""
            }
        }
        // Every card gets a listener, filled or not; the index check in the click makes a card
        // past the list end do nothing, so with three courses a tap on the fourth card is ignored.
        relativeLayoutList.forEachIndexed { index, relativeLayout ->
            relativeLayout.setOnClickListener {
                if (index < item.list.size) {
                    // The raw course_image value is passed here, not the URL built from it for
                    // display.
                    CourseVideoActivity.start(
                        context,
                        item.list[index].courseid,
                        item.list[index].course_image
                    )
                }
            }
        }

        helper.itemView.ll_more.setOnClickListener {
            // The category's code and name are passed, so the screen it opens can list all of that
            // category's courses.
            MorePartsHistoryActivity.start(this.context, item.typecode, item.typename)
        }
    }

}
