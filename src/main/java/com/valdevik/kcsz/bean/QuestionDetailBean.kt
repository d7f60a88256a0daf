/*
 * Holds one question's full detail record with a response code, message and the user's answer.
 * Both types are Kotlin data classes, so they compare by value and support copy and destructuring.
 */
package com.valdevik.kcsz.bean

/**
 * The nested record has its own type, and the other three properties are non-null Strings, so all
 * four must be supplied to build an instance.
 */
data class QuestionDetailBean(
    val code: String,
    val data: Data,
    val msg: String,
    val useranswer: String
) {
    /**
     * Only the seven picture fields, answerpic through fifthPic, accept null. Every other field,
     * including primpic, must be a non-null String.
     */
    data class Data(
        val absolutedifficulty: String,
        val basic: String,
        val bsiscname: String,
        val children: String,
        val directions: String,
        val discription: String,
        val examtypecode: String,
        val AudioFiles: String,
        val primpic: String,
        val answerpic: String?,
        val discPic: String?,
        val firstPic: String?,
        val secondPic: String?,
        val thirdPic: String?,
        val fourthPic: String?,
        val fifthPic: String?,
        val fifth: String,
        val first: String,
        val fourth: String,
        val iscollect: String,
        val keyword: String,
        val ordercode: String,
        val originaltext: String,
        val primquestion: String,
        val processdate: String,
        val questioncode: String,
        val questiontype: String,
        val refanswer: String,
        val second: String,
        val secondquestion: String,
        val sourceid: String,
        val subjectstyle: String,
        val subjecttypeename: String,
        val third: String
    )
}
