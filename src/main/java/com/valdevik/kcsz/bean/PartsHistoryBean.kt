/*
 * Immutable nested record: an outer entry with two Int fields, several strings and a list of Data
 * items.
 */
package com.valdevik.kcsz.bean

data class PartsHistoryBean(
    val grand_typecode: String,
    val islast: Int,
    val isopen: Int,
    val list: List<Data>,
    val typecode: String,
    val typeinto: String,
    val typename: String
) {
    /**
     * Referenced as PartsHistoryBean.Data; six non-null strings.
     */
    data class Data(
        val course_image: String,
        val course_name: String,
        val course_speak_name: String,
        val courseid: String,
        val parent_code: String,
        val position_title: String
    )
}
