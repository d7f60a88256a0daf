/*
 * Holds one user's test result: correct, wrong and unanswered counts, the total count, and a
 * fractional score for one exam.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

data class ResultsAnalysisBean(
    val errorCount: Int,
    val examId: String,
    val examName: String,
    val examStyle: String,
    val examTypeCode: String,
    val id: Int,
    val notAnswer: Int,
    val score: Double,
    val sumCount: Int,
    val testDate: String,
    val trueCount: Int,
    val userId: String
): Serializable
