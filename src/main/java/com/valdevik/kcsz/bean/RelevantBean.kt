/*
 * Pairs an integer count with a list of nested Data records, both immutable data classes compared
 * by value.
 */
package com.valdevik.kcsz.bean

data class RelevantBean(
    val count: Int,
    val list: List<Data>
) {
    /**
     * Every property is non-null and has no default, so each must be supplied; only pid is an Int.
     */
    data class Data(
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
    )
}
