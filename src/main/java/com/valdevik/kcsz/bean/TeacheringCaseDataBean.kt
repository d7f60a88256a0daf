/*
 * Holds one teaching-case record as an immutable data class whose seventeen values are fixed at
 * construction.
 */
package com.valdevik.kcsz.bean

/**
 * Generated equals and hashCode compare all properties; every field except the Int tid is a
 * non-null String, public_date included.
 */
data class TeacheringCaseDataBean(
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
    val tid: Int
)
