/*
 * Holds one course category and its nested list of videos as plain data; every property is
 * read-only except imageUrl, which can be reassigned after construction.
 */
package com.valdevik.kcsz.bean

/**
 * Many properties are typed Any, so callers need a type check or cast before using them; the
 * generated equals and copy cover every constructor property, including videoList.
 */
data class HomeCourseBean(
    val courseTypeList: Any,
    val curriculumType: Any,
    val curriculumTypeCode: Any,
    val examCountNum: Any,
    val fineCourseNum: Any,
    val grandTypeCode: String,
    var imageUrl: String,

    val isFree: Boolean,
    val isLast: Boolean,
    val isOpen: Boolean,
    val isVideo: Any,
    val mapCode: Any,
    val marKid: Any,
    val newExamBeanList: Any,
    val orderNum: Int,
    val subjectNum: String,
    val typeCode: String,
    val typeName: String,
    val videoCount: String,
    val videoLength: String,
    val videoList: List<Video>
) {
    /**
     * Each videoList entry is a Video; its counts and times are kept as Strings, while free is a
     * Boolean.
     */
    data class Video(
        val clickCount: Any,
        val courseId: String,
        val courseImage: String,
        val courseIntro: String,
        val courseName: String,
        val courseSpeak: String,
        val courseType: String,
        val courseTypeName: String,
        val courseYearth: String,
        val updateTime: String,
        val free:Boolean
    )
}
