package com.valdevik.kcsz.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 首页数据Bean类
 */
class HomeBean (
    override val itemType: Int,
    var recommend: MutableList<HomeListBean.Hostlist>? = null,//首页推荐列表
    var hot: MutableList<TeachingCaseBean.Data>? = null,//首页热点病例列表
    var teacher: MutableList<HomeTeacherBean.Data>? = null,//首页老师列表
    var course: HomeVideoBean.Data? = null//首页课程推荐
) : MultiItemEntity
