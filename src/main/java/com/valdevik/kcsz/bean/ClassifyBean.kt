/*
 * Models a response with a code, count, message and a two-level category tree; top-level entries
 * keep a mutable name and selection flag, while child entries' own children stay untyped.
 */
package com.valdevik.kcsz.bean

data class ClassifyBean(
    val code: String,
    val count: Int,
    val data: List<Data>,
    val msg: String
) {
    data class Data(
        val children: List<Children>,
        val id: String,
        val typecode: String,
        var typename: String,
        val special_type: String,
        var is_sel: Boolean,
        val title: String
    ) {
        data class Children(
            val children: List<Any>,
            val id: String,
            val typecode: String,
            val typename: String,
            val special_type: String,
            val title: String
        )
    }
}
