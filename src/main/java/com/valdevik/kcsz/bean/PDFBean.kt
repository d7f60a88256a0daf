/*
 * Immutable record of seven non-null strings, compared by value through data-class equality.
 */
package com.valdevik.kcsz.bean

data class PDFBean(
    val dwppturl: String,
    val ordernum: String,
    val parentcode: String,
    val updatetime: String,
    val videocode: String,
    val videoname: String,
    val zytype: String
)
