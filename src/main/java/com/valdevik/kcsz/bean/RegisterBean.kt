/*
 * Wraps an optional data object that holds an optional account string.
 */
package com.valdevik.kcsz.bean

data class RegisterBean(val data: Data?) {
    data class Data(val account: String?)
}
