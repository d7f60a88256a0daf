/*
 * Models a response holding a code, count, message and a list of entries; inside this class, Data
 * means the nested entry type, not the package-level Data.
 */
package com.valdevik.kcsz.bean

data class ErrorExamBean(
        val code: String,
        val count: Int,
        val `data`: List<Data>,
        val msg: String
) {
    data class Data(
            val num: String,
            var inputcontent: String = "",
            val typeCode: String,
            val ename: String,
            val cname: String,
            val subjecttypeename: String,
            val typename: String,
    )
}
