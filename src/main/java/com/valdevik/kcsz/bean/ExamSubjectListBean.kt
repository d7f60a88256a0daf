/*
 * Holds an isExam flag, the subject types and the exams in one object.
 */
package com.valdevik.kcsz.bean

data class ExamSubjectListBean(val isExam: Int, val subjectList: List<Subject>, val examList: List<Exam>) {
    data class Subject(val typeCode: String, val typeName: String)
    data class Exam(val examname: String, val examdate: String, val examstyle: Int, val examid: String)
}
