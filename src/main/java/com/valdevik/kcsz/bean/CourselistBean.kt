/*
 * Holds one course record as read-only fields covering ids, display text, media links, counts,
 * duration and a free flag, with no behaviour of its own.
 */
package com.valdevik.kcsz.bean

/**
 * This is a plain class, not a data class, so two instances with equal fields still compare
 * unequal and no copy exists. Every field is non-null, and snake_case and camelCase twins are
 * separate properties.
 */
class CourselistBean(
    val cjppturl: String,
    val clickcount: Int, // 点击数
    val coursecount: Double,
    val coursecountnum: Int,
    val courseid: String, // 课程id
    val courseimage: String, // 课程图片地址
    val courseintro: String, // 课程介绍
    val courselength: Int, // 课程时长
    val coursename: String, // 课程名称
    val coursespeak: String, // 主讲人
    val coursespeakname: String, // 主讲老师
    val coursetype: String, // 课程类型
    val coursetypename: String, // 课程类型名称
    val courseyearth: String,
    val courskeywords: String, // 课程关键字
    val cpdfurl: String,
    val cwppturl: String,
    val isfree: Boolean, // 是否免费
    val parentcode: String,
    val positiontitle: String,
    val referencematerials: String, // 课程参考资料
    val speakername: String, // 主讲老师
    val teachingobjectives: String, // 课程教学目标
    val parent_code: String,
    val course_name: String,
    val course_image: String,
    val course_speak_name: String,
    val position_title: String,
    val updatetime: String, // 更新时间
)
