/*
 * Holds the full detail of one video course as nested data classes: the top-level bean groups the
 * course record, its teacher, its video list, a list of courses and the PDF and PPT listings.
 * Every property has a non-null type, so whatever builds these objects must supply every value.
 * Only `Vcourse.is_collect` and `Vlist.type` are `var`; all other values are fixed once built and
 * change only through `copy()`.
 */
package com.valdevik.kcsz.bean

/**
 * Equality and hash code cover all six properties, with the two lists compared element by element.
 */
data class VideoDetailBean(
    val alist: List<CourselistBean>,
    val pdf: Pdf,
    val ppt: Ppt,
    val teacher: Teacher,
    val vcourse: Vcourse,
    val vlist: List<Vlist>
) {
    /**
     * `count` is stored on its own, and nothing here ties it to `data.size`.
     */
    data class Pdf(
        val code: Int,
        val count: Int,
        val `data`: List<PDFBean>,
        val msg: String
    )

    /**
     * Unlike `Pdf`, the entries are typed `Any`, so readers must cast each element before using
     * it.
     */
    data class Ppt(
        val code: Int,
        val count: Int,
        val `data`: List<Any>,
        val msg: String
    )

    /**
     * Every field is a `String`, so values must be parsed before any numeric or structured use.
     */
    data class Teacher(
        val awards: String,
        val host_project: String,
        val lecture_type: String,
        val position_title: String,
        val research_areas: String,
        val research_results: String,
        val speaker_code: String,
        val speaker_introdufirst: String,
        val speaker_introdufirstphoto: String,
        val speaker_name: String,
        val tcourse_type: String,
        val work_unit: String
    )

    /**
     * `is_collect` is `var` and sits in the primary constructor, so changing it in place also
     * changes `equals` and `hashCode`. This can break lookups in hash-based collections that
     * already hold the object.
     */
    data class Vcourse(
        val cjppturl: String,
        val clickcount: Int,
        var is_collect: Int,
        val coursecount: Double,
        val coursecountnum: Int,
        val courseid: String,
        val courseimage: String,
        val courseintro: String,
        val courselength: Int,
        val coursename: String,
        val coursespeak: String,
        val coursespeakname: String,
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
        val updatetime: String
    )

    data class Alist(
        val cjppturl: String,
        val clickcount: Int,
        val coursecount: Double,
        val coursecountnum: Int,
        val courseid: String,
        val courseimage: String,
        val courseintro: String,
        val courselength: Int,
        val coursename: String,
        val coursespeak: String,
        val coursespeakname: String,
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
        val updatetime: String
    )

    /**
     * `ordernum` and `videolength` are `String`s, so sorting compares text. For example, "10"
     * sorts before "9" unless the values are parsed to numbers first.
     */
    data class Vlist(
        var type: Int,
        val djppturl: String,
        val video_watchtime: String,
        val dpdfurl: String,
        val coursecount: String,
        val dwppturl: String,
        val ordernum: String,
        val parentcode: String,
        val subject_name: String,
        val updatetime: String,
        val videocode: String,
        val videolength: String,
        val videoname: String,
        val videourl: String,
        val wordurl: String
    )
}
