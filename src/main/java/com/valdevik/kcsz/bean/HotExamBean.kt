/*
 * Models a response with a code, a message and a list of exam entries.
 */
package com.valdevik.kcsz.bean

data class HotExamBean(
    val code: String,
    val `data`: List<Data>,
    val msg: String
) {
    /**
     * Data is a plain class, not a data class, so its instances compare by identity.
     */
    class Data(
        val clickcount: Int,
        val exam_date: String,
        val exam_id: String,
        val exam_name: String,
        val examstyle: Int,
        val examtypecode: String
    )
}
