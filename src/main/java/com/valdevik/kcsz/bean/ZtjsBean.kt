/*
 * Holds five read-only string properties, compared by value as a data class.
 */
package com.valdevik.kcsz.bean

data class ZtjsBean(
    val grand_type_code: String,
    val is_last: String,
    val order_num: String,
    val type_code: String,
    val type_name: String
)
