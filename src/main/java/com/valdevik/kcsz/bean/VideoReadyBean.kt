/*
 * VideoReadyBean wraps one nested record of thirteen properties, and both classes, being data
 * classes, compare by value.
 */
package com.valdevik.kcsz.bean

/**
 * Inside this class the name List resolves to the nested class, so list holds a single record
 * rather than a collection.
 */
data class VideoReadyBean(val list: List) {
    data class List(
        var iscollect: Int,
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
    )
}
