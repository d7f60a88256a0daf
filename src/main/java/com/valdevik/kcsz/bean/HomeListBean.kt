/*
 * Immutable data classes describe one nested response: a top-level code and msg beside four lists,
 * where each Data entry carries its own list of Videolist items. The types hold values only and
 * run no logic; as data classes they compare by value and offer copy and toString. Every property
 * is non-null, so any code building them must supply each field.
 */
package com.valdevik.kcsz.bean

data class HomeListBean(
    val code: String,
    val data: List<Data>,
    val hostlist: List<Hostlist>,
    val lecturelist: List<Lecturelist>,
    val msg: String,
    val remlist: List<Remlist>
) {
    /**
     * Counts such as videocount and examcountnum are Strings, while islast, isopen and ordernum
     * are Ints, so numeric use of the former needs parsing.
     */
    data class Data(
        val coursetypelist: String,
        val curriculumtype: String,
        val curriculumtypecode: String,
        val examcountnum: String,
        val finecoursenum: String,
        val grandtypecode: String,
        val imageurl: String,
        val isfree: String,
        val islast: Int,
        val isopen: Int,
        val isvideo: String,
        val mapcode: String,
        val markid: String,
        val newexambeanlist: String,
        val ordernum: Int,
        val subjectnum: String,
        val typecode: String,
        val typename: String,
        val videocount: String,
        val videolength: String,
        val videolist: List<Videolist>
    )

    /**
     * Has the same eight fields and types as Remlist, yet the two are distinct types, so one
     * cannot be passed where the other is expected.
     */
    data class Hostlist(
        val clickcount: Int,
        val courseid: String,
        val courseimage: String,
        val coursename: String,
        val coursetype: String,
        val coursetypename: String,
        val isfree: Boolean,
        val updatetime: String
    )

    /**
     * Every field is a String, numberofcourses and classhours included.
     */
    data class Lecturelist(
        val awards: String,
        val classhours: String,
        val hostproject: String,
        val lecturetype: String,
        val numberofcourses: String,
        val positiontitle: String,
        val researchareas: String,
        val researchresults: String,
        val speakercode: String,
        val speakerintrodufirst: String,
        val speakerintrodufirstphoto: String,
        val speakername: String,
        val workunit: String
    )

    data class Remlist(
        val clickcount: Int,
        val courseid: String,
        val courseimage: String,
        val coursename: String,
        val coursetype: String,
        val coursetypename: String,
        val isfree: Boolean,
        val updatetime: String
    )

    /**
     * Matches Hostlist except that the image field is named political_moduleimage instead of
     * courseimage; isfree here is Boolean while Data.isfree is a String.
     */
    data class Videolist(
        val clickcount: Int,
        val courseid: String,
        val political_moduleimage: String,
        val coursename: String,
        val coursetype: String,
        val coursetypename: String,
        val isfree: Boolean,
        val updatetime: String
    )
}
