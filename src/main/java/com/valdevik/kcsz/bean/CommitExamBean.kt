/*
 * Immutable record of four values, where code is an Int and gradedCount is a String.
 */
package com.valdevik.kcsz.bean

data class CommitExamBean (
    val code: Int,
    val grade: String,
    val gradedCount: String,
    val msg: String
)
