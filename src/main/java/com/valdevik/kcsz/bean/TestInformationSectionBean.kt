/*
 * A QMUISection item: two items are the same item when their contents match; cloneForDiff hands
 * the differ a copy.
 */
package com.valdevik.kcsz.bean

import com.qmuiteam.qmui.widget.section.QMUISection

data class TestInformationSectionBean(val content: String) : QMUISection.Model<TestInformationSectionBean> {
    override fun cloneForDiff() = copy()
    override fun isSameItem(other: TestInformationSectionBean) = content == other.content
    override fun isSameContent(other: TestInformationSectionBean) = this == other
}
