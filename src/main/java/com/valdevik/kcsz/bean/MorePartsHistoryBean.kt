/*
 * Wraps a list of ModuleListBean's Data entries, with no count field.
 */
package com.valdevik.kcsz.bean

data class MorePartsHistoryBean(
    val list: List<ModuleListBean.Data>
)
