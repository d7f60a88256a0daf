/*
 * Models a two-level list in which each Data group carries type codes, an ordering number, open
 * and last flags, and its own list of Video entries.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

data class HomeVideoBean(
    val list: List<Data>
) : Serializable {
    data class Data(
        val grand_typecode: String,
        val islast: Int,
        val isopen: Int,
        val list: List<Video>,
        val ordernum: Int,
        val tcoursetype: String,
        val typecode: String,
        val typename: String
    ) : Serializable

    /**
     * Video and Data must stay Serializable along with the outer class, because Java serialization
     * of a HomeVideoBean walks the whole nested list and fails on any element type that isn't
     * Serializable.
     */
    data class Video(
        val first_typecname: String,
        val first_typeename: String,
        val is_index: String,
        val module_keywords: String,
        val pid: Int,
        val political_modulecode: String,
        val political_moduleimage: String,
        val political_moduleinto: String,
        val political_modulename: String,
        val political_sourcecode: String,
        val political_sourcename: String,
        val political_sourcetype: String,
        val publicdate: String,
        val second_typecode: String,
        val typecode: String
    ): Serializable
}
