package com.valdevik.kcsz.bean

/**
 * 首页：热点资讯实体类
 */
class HomeHotRecommendBean  (
    val clickCount: Int,// 点击数
    val courseId: String,//课程id
    val courseImage: String,//课程封面
    val courseIntro: String,//课程简介
    val courseName: String,//课程名称
    val updateTime: String,//课程发布时间
    val courseSpeak: String,//课程讲师
    val courseType: String,//课程类型
    val courseTypeName: Any,//类型名称
    val courseYearth: String,//评分
    val free: Boolean
)
