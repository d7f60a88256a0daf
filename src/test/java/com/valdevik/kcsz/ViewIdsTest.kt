package com.valdevik.kcsz

import org.junit.Assert.assertEquals
import org.junit.Test

/** The build gives each view id the number that ViewIds holds for it. */
class ViewIdsTest {
    @Test
    fun viewIdsKeepTheirNumbers() {
        assertEquals(ViewIds.tv_service, R.id.tv_service)
        assertEquals(ViewIds.ALT, R.id.ALT)
        assertEquals(ViewIds.zoom, R.id.zoom)
        // a library's id (BRVAH) keeps its number too
        assertEquals(ViewIds.BaseQuickAdapter_databinding_support, R.id.BaseQuickAdapter_databinding_support)
    }
}
