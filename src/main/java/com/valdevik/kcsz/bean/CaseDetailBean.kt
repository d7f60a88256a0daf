/*
 * Holds one case-detail response: status code, count, message and a verify flag around a Data
 * payload that pairs a list of Case records with a list of CaseListBean.Data entries.
 */
package com.valdevik.kcsz.bean

data class CaseDetailBean(
    val code: Int,
    val count: Int,
    val data: Data,
    val msg: String,
    var verify: Int
) {
    data class Data(
        val case: List<Case>,
        val mcase: List<CaseListBean.Data>
    )

    data class Case(
        val first_typecname: String,
        val first_typeename: String,
        val political_education: String,
        val public_date: String,
        val second_typecname: String,
        val second_typeename: String,
        val speaker_code: String,
        val teacher_casescode: String,
        val teacher_casesname: String,
        val teacher_keyword: String,
        val teacher_object: String,
        val teachers: String,
        val teaching_assessment: String,
        val teaching_content: String,
        val teaching_design: String,
        val teaching_image: String,
        val tid: Int
    )
}
