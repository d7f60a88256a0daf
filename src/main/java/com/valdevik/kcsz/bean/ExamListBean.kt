/*
 * One exam row; name, date and id each have two spellings.
 */
package com.valdevik.kcsz.bean

data class ExamListBean(
    val examname: String?,
    val examName: String,
    val examDate: String?,
    val examdate: String?,
    val testdate: String?,
    val examid: String?,
    val examId: String
)
