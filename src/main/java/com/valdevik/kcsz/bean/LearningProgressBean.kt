/*
 * Holds a nested, read-only response made of a status code and message, a Data block, a
 * TeacherCase block, a VideoCaseCount block, two Int lists and one String list. Every type is a
 * data class with only val properties, so equality, hashCode and copy all come from the fields.
 * Nothing here computes or checks any value.
 */
package com.valdevik.kcsz.bean

data class LearningProgressBean(
    val code: Int,
    val data: Data,
    val last10CaseCount: List<Int>,
    val last10VideoCount: List<Int>,
    val lastmonths: List<String>,
    val msg: String,
    val teacher_case: TeacherCase,
    val video_case_count: VideoCaseCount
) {
    /**
     * Twelve separate Int counters sit beside video_record_count, which is a String, so nothing
     * ties that count to the size of video_record_list.
     */
    data class Data(
        val kcszys01video_count: Int,
        val kcszys02video_count: Int,
        val kcszys03video_count: Int,
        val kcszys04video_count: Int,
        val kcszys05video_count: Int,
        val kcszys06video_count: Int,
        val kcszys07video_count: Int,
        val kcszys08video_count: Int,
        val kcszys09video_count: Int,
        val kcszys10video_count: Int,
        val kcszys11video_count: Int,
        val kcszys12video_count: Int,
        val video_record_count: String,
        val video_record_list: List<VideoRecord>
    )

    /**
     * One entry of Data.video_record_list; istrue is an Int rather than a Boolean, so no range is
     * enforced for it.
     */
    data class VideoRecord(
        val account: String,
        val istrue: Int,
        val parentcode: String,
        val parentname: String,
        val producttype: String,
        val videocode: String,
        val videoname: String,
        val videotime: String
    )

    /**
     * As in Data, the count is a String held apart from video_case_list, so the two can disagree.
     */
    data class TeacherCase(
        val video_case_count: String,
        val video_case_list: List<VideoCase>
    )

    /**
     * One entry of TeacherCase.video_case_list; time is kept as an unparsed String.
     */
    data class VideoCase(
        val account: String,
        val c_rid: Int,
        val firste_name: String,
        val teacher_cases_code: String,
        val teacher_cases_name: String,
        val time: String
    )

    /**
     * Thirteen numbered Int counters, one more than Data's twelve, held as fields rather than a
     * list, so adding one means adding a field.
     */
    data class VideoCaseCount(
        val kcszal01case_count: Int,
        val kcszal02case_count: Int,
        val kcszal03case_count: Int,
        val kcszal04case_count: Int,
        val kcszal05case_count: Int,
        val kcszal06case_count: Int,
        val kcszal07case_count: Int,
        val kcszal08case_count: Int,
        val kcszal09case_count: Int,
        val kcszal10case_count: Int,
        val kcszal11case_count: Int,
        val kcszal12case_count: Int,
        val kcszal13case_count: Int
    )
}
