/*
 * Holds a search response as a status code, message, count and resource type around a list of exam
 * entries, all compared by value.
 */
package com.valdevik.kcsz.bean

data class SearchExamBean(
    val code: String,
    val count: Int,
    val `data`: List<Data>,
    val msg: String,
    val resourcetype: Int
) {
    /**
     * Each exam entry keeps every field as a String, dates and scores included.
     */
    data class Data(
        val examTypeEName: String,
        val examdate: String,
        val examid: String,
        val examname: String,
        val examstyle: String,
        val examtyleStr: String,
        val examtypeII: String,
        val examtypecode: String,
        val fullName: String,
        val temlExamtimeLimit: String,
        val templatecode: String,
        val tid: String,
        val tmplExamScore: String
    )
}
