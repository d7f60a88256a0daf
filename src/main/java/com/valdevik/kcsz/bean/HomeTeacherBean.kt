/*
 * Holds a list of teacher records, each one a nested Data entry whose fields are all non-null
 * strings with no default values.
 */
package com.valdevik.kcsz.bean

data class HomeTeacherBean(
    val list: List<Data>
) {
    /**
     * As a data class, two entries with matching field values compare equal and share a hash code.
     */
    data class Data(
        val awards: String,
        val host_project: String,
        val lecture_type: String,
        val position_title: String,
        val research_areas: String,
        val research_results: String,
        val speaker_code: String,
        val speaker_introdufirst: String,
        val speaker_introdufirst_photo: String,
        val speaker_name: String,
        val tcoursetype: String,
        val work_unit: String
    )
}
