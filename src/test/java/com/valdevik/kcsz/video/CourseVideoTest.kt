/*
 * Follows one course, K001, from the home tabs through its whole screen. It checks the course
 * length and catalogue, then plays the first video for 45 seconds. Switching to the second video
 * must post the first one's position, read back through watchTime. After collecting, uncollecting
 * and the details, lecturer and related tabs, leaving must post the second video's position.
 * Reopening the course must then set the first video to start at the reported time, in
 * milliseconds.
 */
package com.valdevik.kcsz.video

import android.widget.ImageView
import android.widget.TextView
import com.valdevik.kcsz.R
import com.valdevik.kcsz.api.VideoApi
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.adapter.CourseCatalogAdapter
import com.valdevik.kcsz.main.adapter.CourseListAdapter
import com.valdevik.kcsz.main.adapter.CourseListHorAdapter
import com.valdevik.kcsz.main.adapter.TeacherIntroductionAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A course from home 名师讲堂 → 精品课程: its length, catalogue, playing with progress posted on switching and
 * on leaving, resuming at the server's watch time, collecting and uncollecting, details, lecturer, related courses.
 */
class CourseVideoTest : VideoScreens() {
    /**
     * The server's stored watch time for one video of K001. The list holds one entry per video,
     * and first fails if the code is absent.
     */
    private fun watchTime(video: String) =
        ask(api<VideoApi>().videoPlay4Async(video_code = "K001")).first { it.videocode == video }.video_watchtime

    /**
     * Reads the course's is_collect flag: 1 once collected, 0 once uncollected.
     */
    private fun collected() = ask(api<VideoApi>().courseDetailAsync(courseId = "K001", page = 1)).vcourse.is_collect

    private fun openCourse(main: MainActivity): CourseVideoActivity {
        // Waits for at least 2 courses and opens the one at position 1. Both calls to openCourse
        // reach the same course.
        main.list<CourseListHorAdapter>(2).row(1).performClick()
        return opened(main, CourseVideoActivity::class.java)
    }

    @Test
    fun courseVideosPlayResumeAndRecordProgress() {
        val main = home()
        main.tab("名师讲堂")
        main.tab("精品课程")
        var course = openCourse(main)
        waitFor("the course") { course.findViewById<TextView>(R.id.tv_course_num).text.isNotEmpty() }
        assertTrue(texts(course).containsAll(listOf("建议学习时间：1.5学时", "课程时长：91分钟")))

        val catalog = course.list<CourseCatalogAdapter>(3)
        assertEquals(listOf("第一讲 历史唯物主义的创立", "第二讲 生产力与生产关系", "第三讲 社会基本矛盾"), catalog.titles())
        waitFor("the first video set up") { course.findViewById<TextView>(R.id.tv_title).text == "第一讲 历史唯物主义的创立" }
        course.pressPlay()
        assertEquals("http://video.example/k001/v1/index.m3u8", Engine.urls.last())
        // Plays 45 seconds, so the position checked after switching should be at least 44.
        play(45)
        val watched = course.position()
        catalog.row(1).performClick()
        waitFor("the second video playing") { Engine.urls.last() == "http://video.example/k001/v2/index.m3u8" }
        val reported = watchTime("V00101").toLong()
        // Progress is reported once a second, so the posted value may trail the position by one.
        // For example, a position of 45 allows 44 or 45.
        assertTrue("$reported of $watched", watched >= 44 && reported in watched - 1..watched)

        val collect = course.findViewById<ImageView>(R.id.img_collect)
        collect.performClick()
        waitFor("collected") { toast() == "收藏成功" }
        assertEquals(listOf(R.mipmap.ic_collect_red, 1), listOf(collect.icon(), collected()))
        collect.performClick()
        waitFor("uncollected") { toast() == "取消成功" }
        assertEquals(listOf(R.mipmap.ic_collect_gray, 0), listOf(collect.icon(), collected()))

        course.tab("课程详情")
        waitFor("the details") { texts(course).contains("唯物史观、社会形态") }
        assertTrue(texts(course).containsAll(listOf("系统讲授唯物史观的基本原理。", "掌握唯物史观基本原理。", "《马克思主义基本原理》")))
        course.tab(course.getString(R.string.teacher_introduction))
        assertEquals("王建国", texts(course.list<TeacherIntroductionAdapter>().row(0)).first())
        course.tab("相关课程")
        assertEquals("海外视角下的中国道路", texts(course.list<CourseListAdapter>().row(0)).first())

        play(20)
        val left = course.position()
        leave(course)
        // Leaving posts V00102's position, not V00101's, since the second video is the one
        // playing.
        waitFor("the progress on leaving") { watchTime("V00102").toLong() in left - 1..left }

        // back in the course, the first video resumes where the server says it was left
        course = openCourse(main)
        // seekOnStart is in milliseconds, so a reported 45 seconds must show as 45000.
        waitFor("the first video set up") { course.player().seekOnStart == reported * 1000L }
        course.pressPlay()
        assertEquals(listOf("http://video.example/k001/v1/index.m3u8", reported * 1000L), listOf(Engine.urls.last(), Engine.seeks.last()))
    }
}
