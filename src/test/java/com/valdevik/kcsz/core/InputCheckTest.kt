package com.valdevik.kcsz.core

import com.valdevik.kcsz.AppTest
import com.valdevik.kcsz.core.extension.access
import com.valdevik.kcsz.core.extension.checkNotEmpty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The input checks: an empty field gives its tip and no value; a filled one passes through. */
class InputCheckTest : AppTest() {
    @Test
    fun emptyInputShowsTheTipAndStops() {
        assertNull("".access("请输入账号"))
        settle(100)
        assertEquals("请输入账号", toast())
        assertEquals("13800000000", "13800000000".access("请输入账号"))
        assertNull(checkNotEmpty("", "请输入试卷名称"))
    }
}
