/*
 * Models a response with a status code, count, message, verify value and a list of case records.
 * As data classes, both levels get value equality, hashing and copy() built from their constructor
 * fields.
 */
package com.valdevik.kcsz.bean

data class CaseListBean(
    val code: Int,
    val count: Int,
    val data: List<Data>,
    val msg: String,
    val verify: Int
) {
    /**
     * Each case record keeps its id, tid, as an Int and every other field, the upload date
     * included, as a String.
     */
    data class Data(
        val first_typecname: String,
        val first_typeename: String,
        val political_education: String, // 思政元素
        val public_date: String, // 上传时间
        val second_typecname: String,
        val second_typeename: String,
        val speaker_code: String,
        val teacher_casescode: String,
        val teacher_casesname: String, // 案例名称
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
