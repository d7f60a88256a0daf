/*
 * Logs the seed user in and launches the main shell through the splash route. It checks the bottom
 * bar's labels, then that each tab click moves the pager and resumes the matching fragment, then
 * that a Back press toasts before a second one finishes.
 */
package com.valdevik.kcsz.account

import android.view.KeyEvent
import androidx.viewpager.widget.ViewPager
import com.valdevik.kcsz.R
import com.valdevik.kcsz.main.MainActivity
import com.valdevik.kcsz.main.fragment.ClassifyFragment
import com.valdevik.kcsz.main.fragment.HomeFragment
import com.valdevik.kcsz.main.fragment.LearningProgressFragment
import com.valdevik.kcsz.main.fragment.MineFragment
import com.valdevik.kcsz.main.fragment.ThemeLearningFragment
import com.valdevik.kcsz.widget.BottomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The main shell: its five tabs switch pages; Back twice within 2 s leaves the app. */
class MainShellTest : AccountScreens() {
    @Test
    fun fiveTabsSwitchAndBackTwiceExits() {
        loggedIn()
        val main = launched(MainActivity::class.java)
        val bottom = main.findViewById<BottomView>(R.id.mBottomView)
        val pager = main.findViewById<ViewPager>(R.id.mViewPager)
        assertEquals(listOf("首页", "分类导航", "专题学习", "学习中心", "我的"), texts(bottom))
        val pages = listOf(HomeFragment::class.java, ClassifyFragment::class.java, ThemeLearningFragment::class.java,
            LearningProgressFragment::class.java, MineFragment::class.java)
        // Visits every tab once, and no jump lands on the page next to the one before.
        for (i in listOf(4, 2, 0, 3, 1)) {
            tab(main, i)
            assertEquals(i, pager.currentItem)
            // The fragment must be resumed, not merely created.
            val shown = bottom.fragments[i]
            assertEquals(pages[i], shown.javaClass)
            assertTrue("${pages[i].simpleName} is resumed", shown.isResumed)
        }

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        main.dispatchKeyEvent(back)
        assertEquals("再按一次退出程序", toast())
        assertFalse(main.isFinishing)
        // Nothing runs the looper clock between the presses, so this one falls inside the 2 s
        // window.
        main.dispatchKeyEvent(back)
        assertTrue(main.isFinishing)
    }
}
