/*
 * Wraps a list of Data entries, each with type codes, typename, ordernum and the Int fields islast
 * and isopen.
 */
package com.valdevik.kcsz.bean

data class FirstSubjectBean(
    val list: List<Data>
) {
    data class Data(
        val grand_typecode: String,
        val islast: Int,
        val isopen: Int,
        val ordernum: Int,
        val tcoursetype: String,
        val typecode: String,
        val typename: String
    )
}
