/*
 * Holds a response listing question records, with a status code, a count, a message and one Data
 * entry per question.
 */
package com.valdevik.kcsz.bean

/**
 * The count is a separate field, and nothing here ties it to the size of data.
 */
data class ErrorQuestionBean(
    val code: String,
    val count: Int,
    val data: List<Data>,
    val msg: String
) {
    data class Data (
        val account: String, //手机账号
        val currentanswer: String,
        val examid: String,
        val examtypecode: String,  //题目科目
        val extfield: String,
        val primpic: String,   //题目主图，单个图片
        val quescontent: String,   //题目
        val questioncode: String,   //题目编号
        val questiontype: String, //题目类型
        val savedate: String,   //答题时间
        val subprimpic: String,  //题目辅图，多个图片，逗号隔开
        val typename: String,   //科目类型
        val useranswer: String
    )
}
