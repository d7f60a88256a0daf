/*
 * Pairs a Data-typed user with code, msg, token and istopunvise strings.
 */
package com.valdevik.kcsz.bean

data class UserBean(
        val code : String,
        val user : Data,
        val istopunvise : String,
        val msg : String,
        val token : String
)
