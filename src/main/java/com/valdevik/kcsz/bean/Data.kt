/*
 * Holds one account record as an immutable value, with equals, hashCode, copy and toString
 * generated from all sixteen constructor properties, none of which has a default.
 */
package com.valdevik.kcsz.bean

data class Data(
        val account: String,
        val collegename: String,
        val credentialsSalt: String,
        val email: String,
        val headimg: String,
        val issuper: Boolean,
        val lastlogintime: String,
        val locked: String,
        val managerid: Int,
        val password: String,
        val phone: String,
        val regdate: String,
        val role: Int,
        val sex: String,
        val token: String,
        val username: String
)
