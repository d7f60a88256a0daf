/*
 * A QMUISection header: two headers are the same item when their titles match, and the same
 * content when all fields are equal.
 */
package com.valdevik.kcsz.bean

import com.qmuiteam.qmui.widget.section.QMUISection

data class TestInformationHeadBean(val title: String) : QMUISection.Model<TestInformationHeadBean> {
    override fun cloneForDiff() = copy()
    override fun isSameItem(other: TestInformationHeadBean) = title == other.title
    override fun isSameContent(other: TestInformationHeadBean) = this == other
}
