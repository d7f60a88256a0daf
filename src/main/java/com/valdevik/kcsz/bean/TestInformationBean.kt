/*
 * Describes one exam type, from its introduction and enrolment to its cost and result inquiry;
 * every field is nullable, so readers must handle missing text.
 */
package com.valdevik.kcsz.bean

data class TestInformationBean(
    val typeName: String?,
    val examintroduction: String?,
    val enrolmentConditions: String?,
    val subjectselection: String?,
    val enrolmentMethod: String?,
    val registrationTime: String?,
    val testTime: String?,
    val examinationCost: String?,
    val examTypeCode: String?,
    val examinationMethod: String?,
    val subjectCount: String?,
    val resultInquiry: String?,
    val examQualification: String?
)
