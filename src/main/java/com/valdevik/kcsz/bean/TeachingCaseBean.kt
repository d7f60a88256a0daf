/*
 * Wraps a list of course-type entries, each a nested immutable record.
 */
package com.valdevik.kcsz.bean

data class TeachingCaseBean(
    val course_list: List<Data>
) {
    data class Data(
        val grandtype_code: String,
        val is_last: String,
        val type_code: String,
        val type_name: String
    )
}
