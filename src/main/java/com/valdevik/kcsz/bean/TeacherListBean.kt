package com.valdevik.kcsz.bean

/**
 * One lecturer in a list; all twelve fields are non-null Strings, and equality compares every one.
 */
data class TeacherListBean(
    val awards: String,//荣誉
    val host_project: String,//主持项目
    val lecture_type: String,//主讲类型
    val position_title: String,//职务与职称
    val research_areas: String,//研究方向
    val research_results: String,//科研成果
    val speaker_code: String,//主讲号
    val speaker_introdufirst: String,//主讲描述
    val speaker_introdufirstphoto: String,//主讲图片
    val speaker_name: String,//主讲
    val tcourse_type: String,//授课类型
    val work_unit: String//工作单位
)
