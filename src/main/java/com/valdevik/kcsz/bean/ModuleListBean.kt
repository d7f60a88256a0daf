/*
 * Holds a count and a list of nested Data entries; count is stored on its own and is not derived
 * from the list's size.
 */
package com.valdevik.kcsz.bean

data class ModuleListBean(
    val count: Int,
    val list: List<Data>
) {
    /**
     * Each entry is fourteen strings plus an integer pid, and generated equality compares all
     * fifteen properties.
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
