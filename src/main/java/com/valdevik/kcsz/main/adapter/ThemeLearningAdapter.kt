/*
 * Shows theme topics as rounded images. On tap it routes either to PartysHistoryActivity or to
 * ThemeActivity with the topic's names and banner file, using a lambda set in init that reads the
 * same data list convert binds from.
 */
package com.valdevik.kcsz.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ThemeBean
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.PartysHistoryActivity
import com.valdevik.kcsz.main.activity.ThemeActivity
import com.valdevik.kcsz.widget.RatioImageView

class ThemeLearningAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.item_theme_learning) {
    init {
        setOnItemClickListener { _, _, position ->
            if (this.data[position].link_url == "party_history.html") {
                PartysHistoryActivity.start(context)
            } else {
                val topicBanner = data[position].topic_banner
                // Ensures a .jpg suffix: "spring" becomes "spring.jpg" and "a.jpg" stays
                // unchanged. The check is case-sensitive, so "A.JPG" becomes "A.JPG.jpg".
                val bannerImage = when {
                    topicBanner.endsWith(".jpg") -> topicBanner
                    else -> {
                        "$topicBanner.jpg"
                    }
                }
                ThemeActivity.ThemeLauncher.start(context, data[position].topic_name, data[position].topic_cname, bannerImage)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: ThemeBean) {
        val imageView = holder.itemView.findViewById<RatioImageView>(ViewIds.theme_img)
        // topic_image is inserted into a fixed URL template that appends .jpg itself, so a value
        // already ending in .jpg would produce ".jpg.jpg".
        val imageUrl = "http://www.app-assets.example/mobile/%s.jpg".format(item.topic_image)
        imageView.loadRound(imageUrl)
    }
}
