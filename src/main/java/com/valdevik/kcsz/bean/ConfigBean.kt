/*
 * Models a configuration response as nested immutable data classes: a status envelope whose Data
 * payload carries banner and topic lists plus date ranges.
 */
package com.valdevik.kcsz.bean

data class ConfigBean(
    val code: String,
    val data: Data,
    val isopencon : String,
val isopenregist :Int,
val isopendangxiao :Int,
    val msg: String
) {

    /**
     * home_topic reuses the Banner type, so both lists share one shape.
     */
    data class Data(
        val ban_url: String,
        val banner_list: List<Banner>,
        val jpkc_datelist: List<JpkcDatelist>,
        val home_topic: List<Banner>,
        val jxal_date: String,
        val jxal_datelist: List<JxalDatelist>,
        val kcsz_date: String,
        val product_type: String,
        val t_id: Int
    )

    data class Banner(
        val banner_content_url: String,
        val banner_title: String,
        val banner_url: String,
        val is_skip: String,
        val line_url: String,
        val link_url: String,
        val type: String
    )

    data class JpkcDatelist(
        val end_date: String,
        val start_date: String
    )

    /**
     * Same fields as JpkcDatelist, but a separate type, so the two are not interchangeable.
     */
    data class JxalDatelist(
        val end_date: String,
        val start_date: String
    )
}
