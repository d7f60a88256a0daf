/*
 * Immutable value holder for a storage root, token and url.
 */
package com.valdevik.kcsz.bean

data class SmsBean(
        val storageRoot: String,
        val token: String,
        val url: String
)
