/*
 * Every class here is Serializable, so a whole paper with its types and questions can be written
 * out as one value. Every constructor parameter has a default, so each class also gets a
 * no-argument constructor.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

/**
 * A paper to answer: its question types, each with its questions.
 */
data class ExamBean(
    val exam_name: String = "",
    val exam_typecode: String = "",
    val exam_style: String = "",
    val count: Int = 0,
    var time_limit: Int = 0,
    val list: List<Type> = listOf()
) : Serializable {
    /**
     * One question type: its two names and the questions under it, empty when none are given.
     */
    data class Type(val ename: String = "", val cname: String = "", val children: List<Children> = listOf()) : Serializable

    /**
     * Option texts default to empty strings and pictures to null; showAnswer, choosePositionList
     * and inputContent are vars, so they can change after parsing.
     */
    data class Children(
        val questionCode: String? = null,
        val ename: String = "",
        val cname: String = "",
        val number: Int = 0,
        val grade: String = "",
        val basic: String = "",
        val primquestion: String? = null,
        val primPic: String? = null,
        val groupcodeprimquestion: String? = null,
        val hasChildren: Int = 0,
        val secondQuestion: String? = null,
        val first: String = "",
        val second: String = "",
        val third: String = "",
        val fourth: String = "",
        val fifth: String = "",
        val firstPic: String? = null,
        val secondPic: String? = null,
        val thirdPic: String? = null,
        val fourthPic: String? = null,
        val fifthPic: String? = null,
        val refanswer: String? = null,
        val answerPic: String? = null,
        val discription: String? = null,
        val discPic: String? = null,
        val originalText: String? = null,
        val audioFiles: String? = null,
        var showAnswer: Int = 0,
        var choosePositionList: ArrayList<Int> = arrayListOf(),
        var inputContent: String = ""
    ) : Serializable
}
