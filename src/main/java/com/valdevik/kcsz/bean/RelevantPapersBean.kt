/*
 * Holds a response made of a status code, a message, a count, a string flag and a list of exams,
 * each stored as an immutable Exam value.
 */
package com.valdevik.kcsz.bean

/**
 * @Note 试卷List bean
 */
data class RelevantPapersBean(
    val code: String,
    val count: Int,
    val examList: List<Exam>,
    val isExam: String,
    val msg: String
) {
    /**
     * Dates stay as strings. examtypeII is typed Any, so it accepts a value of any type.
     */
    data class Exam(
        val examTypeEName: String,
        val examdate: String,
        val examid: String,
        val examname: String,
        val examstyle: String,
        val examtyleStr: String,
        val examtypeII: Any,
        val examtypecode: String,
        val fullName: String,
        val temlExamtimeLimit: Int,
        val templatecode: String,
        val tid: Int,
        val tmplExamScore: Int
    )
}
