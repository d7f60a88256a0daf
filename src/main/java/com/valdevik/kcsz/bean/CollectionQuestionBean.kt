/*
 * Immutable value records in which an outer record holds code, count and message and wraps a list
 * of nested Data entries.
 */
package com.valdevik.kcsz.bean

data class CollectionQuestionBean (
    val code: String,
    val count: Int,
    val data: List<Data>,
    val msg: String
){
    /**
     * Nested inside the outer class, so other code refers to it as CollectionQuestionBean.Data.
     */
    data class Data (
        val account: String,
        val collectDate: String,
        val examid: String,
        val marking: Int,
        val primpic: String,
        val primquestion: String,
        val qcollectid: Int,
        val questioncode: String,
        val subprimpic: String,
        val subprimquestion: String
    )
}
