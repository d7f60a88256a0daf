/*
 * Opens module M0101's preview from the home module card and checks its title, intro text and
 * keywords. Following and unfollowing must each flip the icon, change the server's iscollect flag
 * and show a toast, and following must also add the module to the user's module collection. The
 * watch button is checked only through the intent it starts, carrying the module code and cover
 * name.
 */
package com.valdevik.kcsz.video

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.MineApi
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** A home module card opens the module's preview, where the user follows and unfollows it, then goes to watch. */
class ModulePreviewTest : VideoScreens() {
    /**
     * The server's follow flag for M0101: 1 after following, 0 after unfollowing.
     */
    private fun followed() = ask(api<VideoApi>().videoReadyAsync(module_code = "M0101")).list.iscollect

    @Test
    fun homeModuleCardPreviewsTheModuleToFollowAndWatch() {
        val main = home()
        main.moduleCard().performClick()
        val ready = opened(main, ModuleVideoReadyActivity::class.java)
        waitFor("the module") { ready.findViewById<TextView>(R.id.tv_title).text.isNotEmpty() }
        assertTrue(texts(ready).containsAll(listOf("从站起来到富起来再到强起来", "\t\t梳理中国特色社会主义道路的历史逻辑与实践逻辑。",
            "道路自信", "历史逻辑")))
        val follow = ready.findViewById<ImageView>(R.id.img_collect)
        assertEquals(R.mipmap.ic_gz_false, follow.icon())

        follow.performClick()
        waitFor("followed") { toast() == "关注成功" }
        assertEquals(R.mipmap.ic_gz_true, follow.icon())
        assertEquals(1, followed())
        // After one follow, the collection holds this module and no other.
        assertEquals(listOf("M0101"), ask(api<MineApi>().getModuleCollectAsync(page = 1)).map { it.political_modulecode })

        follow.performClick()
        waitFor("unfollowed") { toast() == "取消成功" }
        assertEquals(R.mipmap.ic_gz_false, follow.icon())
        assertEquals(0, followed())

        ready.findViewById<View>(R.id.bt_to_video).performClick()
        // The watch screen's intent is only taken off the queue and read, not launched.
        val watch = shadowOf(ready).nextStartedActivity
        assertEquals(ModuleVideoActivity::class.java.name, watch.component!!.className)
        assertEquals(listOf("M0101", "m0101"), listOf(watch.getStringExtra("module_code"), watch.getStringExtra("videoImg")))
    }
}
