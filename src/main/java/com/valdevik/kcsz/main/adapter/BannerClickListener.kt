/*
 * Routes a tap on a home banner to a screen chosen by the is_skip code of the banner at the fixed
 * position. The banner is read from the shared UserPreferences config when the tap happens, not
 * when the listener is created.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.main.activity.ClassicListActivity
import com.valdevik.kcsz.main.activity.PartysHistoryActivity
import com.valdevik.kcsz.main.activity.ThemeActivity
import com.valdevik.kcsz.main.activity.WebUrlActivity

internal class BannerClickListener(private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without a loaded config the tap does nothing. The list index is not range-checked, so
        // position must fall inside banner_list.
        if (UserPreferences.instance.config == null)
            return
        // Codes "1" and "2" share one route that passes this banner's type, title and content URL.
        // Any unlisted code reaches the empty branch.
        when (UserPreferences.instance.config!!.banner_list[position].is_skip) {
            "1", "2" -> ThemeActivity.start(
                v.context,
                UserPreferences.instance.config!!.banner_list[position].type,
                UserPreferences.instance.config!!.banner_list[position].banner_title,
                UserPreferences.instance.config!!.banner_list[position].banner_content_url
            )
            "3" -> {
                PartysHistoryActivity.start(v.context)
            }
            "4" -> {
                WebUrlActivity.start(
                    v.context,
                    UserPreferences.instance.config!!.banner_list[position].link_url,
                    true
                )
            }
            "5" -> {
                // Code "5" opens the classic list with an empty code and fixed text, using none of
                // this banner's fields.
                ClassicListActivity.launch(v.context, "", "全部")
            }
            else -> {}
        }
    }

}
