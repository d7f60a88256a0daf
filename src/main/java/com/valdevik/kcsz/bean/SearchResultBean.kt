/*
 * Holds one page of search output as a count plus a list of records, where each record carries
 * teaching-case, political-module and course fields side by side in one flat shape. Neither type
 * has any logic, so callers only read these values.
 */
package com.valdevik.kcsz.bean

/**
 * A plain class, so it has no generated equals or toString. Nothing ties count to list.size, so
 * the two may differ.
 */
class SearchResultBean(

    val count: Int,
    val list: List<Data>

) {

    /**
     * Every property is non-null and has no default value, so each construction must supply all of
     * them. Being a data class, two records with identical values compare equal.
     */
    data class Data(

        val first_typecname: String,
        val first_typeename: String,
        val political_education: String,
        val public_date: String,
        val second_typecname: String,
        val second_typeename: String,
        val speaker_code: String,
        val teacher_casescode: String,
        val teacher_casesname: String,
        val teacher_keyword: String,
        val teacher_object: String,
        val teachers: String,
        val teaching_assessment: String,
        val teaching_content: String,
        val teaching_design: String,
        val teaching_image: String,
        val tid: Int,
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
        val typecode: String,
        val cjppturl: String,
        val clickcount: Int,
        val coursecount: Double,
        val coursecountnum: Int,
        val courseid: String,
        val course_image: String,
        val courseintro: String,
        val courselength: Int,
        val course_name: String,
        val coursespeak: String,
        val course_speakname: String,
        val coursetype: String,
        val coursetypename: String,
        val courseyearth: String,
        val courskeywords: String,
        val cpdfurl: String,
        val cwppturl: String,
        val isfree: Boolean,
        val parentcode: String,
        val positiontitle: String,
        val referencematerials: String,
        val speakername: String,
        val teachingobjectives: String,
        val update_time: String
    )
}
