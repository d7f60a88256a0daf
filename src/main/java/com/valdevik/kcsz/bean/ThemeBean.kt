/*
 * A topic with its names and banner; link and image may be null.
 */
package com.valdevik.kcsz.bean

data class ThemeBean(
    val link_url: String?,
    val topic_banner: String,
    val topic_name: String,
    val topic_cname: String,
    val topic_image: String?
)
