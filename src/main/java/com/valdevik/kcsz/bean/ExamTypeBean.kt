/*
 * Data holder for a code, a msg and a CNameAndeName list.
 */
package com.valdevik.kcsz.bean

data class ExamTypeBean(
    val cNameAndeName: List<CNameAndeName>,
    val code: String,
    val msg: String
) {
    data class CNameAndeName(
        val CName: String,
        val SubjectTypeEname: String
    )
}
