package com.valdevik.kcsz.bean

/**
 * 关注病例的专科modelBean
 */
class FollowCaseTypeBean (
    val cid: Int,// 专科id
    val second_typeename: String,//专科英文名
    val second_typecname: String//专科中文名
)
