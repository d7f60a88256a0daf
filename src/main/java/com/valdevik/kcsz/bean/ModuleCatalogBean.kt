/*
 * Holds a catalog result as a count and a list of entry records; data classes derive equality,
 * hashing and copy from their declared fields.
 */
package com.valdevik.kcsz.bean

data class ModuleCatalogBean(
    val count: Int,
    val list: List<Data>
) {
    /**
     * Every field is read-only except type, which can be reassigned after construction.
     */
    data class Data(
        val courseinto: String,
        val iscollect: Int,
        val peid: Int,
        var type: Int,
        val pile_type: String,
        val political_elementcode: String,
        val political_elementtitle: String,
        val political_modulecode: String,
        val public_date: String,
        val publicdate: String,
        val element_code: String,
        val module_code: String,
        val source: String,
        val sourceurl: String,
        val speakercode: String
    )
}
