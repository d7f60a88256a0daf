/*
 * Holds one speaker's record as immutable values: code, name, titles, research areas, work unit,
 * five introduction fields and four photo fields.
 */
package com.valdevik.kcsz.bean

data class TeacherBean(
    val highestEducation: Any,
    val lecturerLevel: String,
    val speakercode: String,
    val speakerIntroduFifth: Any,
    val speakerintrodufirstphoto: String,
    val speakerintrodufirst: String,
    val positiontitle: String,
    val researchareas: String,
    val speakerIntroduFourth: Any,
    val speakerIntroduFourthPhoto: Any,
    val speakerIntroduSecond: String,
    val speakerIntroduSecondPhoto: Any,
    val speakerIntroduThird: String,
    val speakerIntroduThirdPhoto: Any,
    val speakername: String,
    val titleCase: String,
    val workUnit: Any,
    val workUnitShort: Any
)
