/*
 * Holds a status code, a message and a list of type code and name pairs.
 */
package com.valdevik.kcsz.bean

data class SubjectsBean(
    val code: String,
    val list: List<Data>,
    val msg: String
) {
    data class Data(
        val typeCode: String,
        val typeName: String
    )
}
