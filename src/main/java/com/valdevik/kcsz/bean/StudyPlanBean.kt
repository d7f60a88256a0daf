/*
 * Serializable plan record whose fields are all read-only except settingdate, which callers can
 * reassign.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

data class StudyPlanBean(
    val account: String,
    val body: String,
    val createdate: String,
    val planid: Int,
    val producttype: String,
    var settingdate: String,
    val title: String
):Serializable
