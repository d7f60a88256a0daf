/*
 * Holds eleven read-only values, compared and copied field by field.
 */
package com.valdevik.kcsz.bean

/**
 * Only istrue is an Int; no field accepts null.
 */
data class VideoPlayBean(
        val intro : String,
        val istrue : Int,
        val lecture : String,
        val videocode : String,
        val lectureIntro : String,
        val watchtime : String,
        val video_watchtime : String,
        val videourl : String,
        val title : String,
        val url : String,
        val teachercases_url :String
)
