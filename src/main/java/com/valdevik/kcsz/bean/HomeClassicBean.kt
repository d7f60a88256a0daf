package com.valdevik.kcsz.bean

/** A subject with its counts of videos (a, b, c), their lengths in minutes, PPTs and PDFs. */
data class HomeClassicBean(
    val firstsubject: String,
    val album: String,
    val videoacount: Int,
    val videobcount: Int,
    val videoccount: Int,
    val videoa: Int,
    val videob: Int,
    val videoc: Int,
    val ppt: Int,
    val pdf: Int,
    val videoalength: Int,
    val videoblength: Int,
    val videoclength: Int
)
