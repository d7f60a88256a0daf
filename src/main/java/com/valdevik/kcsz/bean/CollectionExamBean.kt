/*
 * Holds collected exam entries in the same envelope of code, count, message and list.
 */
package com.valdevik.kcsz.bean

data class CollectionExamBean(
        val code: String,
        val count: Int,
        val `data`: List<Data>,
        val msg: String
) {
    /**
     * Three fields are Int (ecollectid, examstyle, marking); all others are non-null Strings.
     */
    data class Data(
            val account: String,
            val collectdate: String,
            val ecollectid: Int,
            val examdate: String,
            val examid: String,
            val examname: String,
            val examstyle: Int,
            val examtypecode: String,
            val marking: Int,
            val templatecode: String
    )
}
