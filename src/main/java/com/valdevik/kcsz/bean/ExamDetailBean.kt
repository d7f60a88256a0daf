/*
 * Holds a response of code, message, a collect flag and one exam's details; only iscollect can
 * change after construction.
 */
package com.valdevik.kcsz.bean

data class ExamDetailBean(
    var iscollect: Int,
    val code: String,
    val `data`: ExamDetails,
    val msg: String
) {
    data class ExamDetails(
        val examTypeEName: String,
        val examdate: String,
        val examid: String,
        val examname: String,
        val examstyle: String,
        val examtylestr: String,
        val examtypeII: Any,
        val examtypecode: String,
        val fullname: String,
        val temlExamtimeLimit: String,
        val templatecode: String,
        val tid: String,
        val tmplExamScore: String
    )
}
