package com.valdevik.kcsz.video

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.main.activity.ModuleVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.main.adapter.ModuleCatalogAdapter
import com.valdevik.kcsz.main.adapter.ModuleListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The element videos of a module (home card → preview → watch): the catalogue, playing, progress posted when
 * switching, on replay and on leaving, resuming at the server's watch time, collecting an element, related elements.
 */
class ElementVideoTest : VideoScreens() {
    private fun watchTime(element: String) = ask(api<VideoApi>().startPlayAsync(element_code = element)).watchtime

    @Test
    fun elementsPlayResumeAndRecordProgress() {
        val main = home()
        main.moduleCard().performClick()
        val ready = opened(main, ModuleVideoReadyActivity::class.java)
        ready.findViewById<View>(R.id.bt_to_video).performClick()
        var video = opened(ready, ModuleVideoActivity::class.java)

        val catalog = video.list<ModuleCatalogAdapter>(2)
        assertEquals(listOf("站起来：新中国的成立", "富起来：改革开放的伟大实践"), catalog.titles())
        // the first element is picked and set up, waiting for the start button
        waitFor("the first element set up") { video.findViewById<TextView>(R.id.tv_playing_title).text == "站起来：新中国的成立" }
        assertEquals("来源：人民出版社", video.findViewById<TextView>(R.id.tv_source).text.toString())
        video.pressPlay()
        assertEquals("http://video.example/media/e010101/index.m3u8", Engine.urls.last())
        play(30)
        val watched = video.position()

        // switching posts the progress of the element that was playing; the picked one starts at once
        catalog.row(1).performClick()
        waitFor("the second element playing") { Engine.urls.last() == "http://video.example/media/e010102/index.m3u8" }
        // what was reported last: the position of the player's last progress report (once a second)
        val reported = watchTime("E010101").toLong()
        assertTrue("$reported of $watched", watched >= 29 && reported in watched - 1..watched)
        assertEquals("富起来：改革开放的伟大实践", video.findViewById<TextView>(R.id.tv_title).text.toString())

        // collecting the element playing
        video.findViewById<ImageView>(R.id.img_collect).performClick()
        waitFor("collected") { toast() == "收藏成功" }
        assertEquals(R.mipmap.ic_collect_red, video.findViewById<ImageView>(R.id.img_collect).icon())
        assertEquals(listOf(0, 1), ask(api<VideoApi>().courseCatalogAsync(module_code = "M0101", page = 1)).list.map { it.iscollect })

        // at the end the progress is posted and the element plays again from the start
        val runs = Engine.urls.size
        play(10 * 60)
        waitFor("the replay") { Engine.urls.size == runs + 1 }
        waitFor("the progress at the end") { watchTime("E010102") == "600" }
        assertEquals("http://video.example/media/e010102/index.m3u8", Engine.urls.last())
        assertTrue(video.position() < 10)
        play(12)
        val left = video.position()
        leave(video)
        waitFor("the progress on leaving") { watchTime("E010102").toLong() in left - 1..left }

        // related elements: the other module of the same subject first
        ready.findViewById<View>(R.id.bt_to_video).performClick()
        video = opened(ready, ModuleVideoActivity::class.java)
        video.tab("相关元素")
        assertEquals("中国式现代化的鲜明特色", texts(video.list<ModuleListAdapter>().row(0)).first())

        // back again, the first element resumes where the server says it was left
        waitFor("the first element set up") { video.player().seekOnStart == reported * 1000L }
        video.pressPlay()
        assertEquals(listOf("http://video.example/media/e010101/index.m3u8", reported * 1000L), listOf(Engine.urls.last(), Engine.seeks.last()))
    }

    @Test
    fun collectBeforeAnyElementIsPickedDoesNothing() {
        loggedIn()
        server.stop() // the catalogue never comes, so no element is picked
        val video = open(ModuleVideoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ModuleVideoActivity::class.java)
            .putExtra("module_code", "M0101").putExtra("videoImg", "m0101"))
        video.findViewById<ImageView>(R.id.img_collect).performClick()
        settle()
        assertEquals(R.mipmap.ic_collect_gray, video.findViewById<ImageView>(R.id.img_collect).icon())
    }
}
