/*
 * A user's username and email, both non-null strings.
 */
package com.valdevik.kcsz.bean

data class InfoBean(val username: String, val email: String)
