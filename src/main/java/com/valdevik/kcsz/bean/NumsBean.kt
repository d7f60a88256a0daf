/*
 * Holds integer counts with code and msg strings, and implementing Serializable lets instances
 * pass through Java object serialization.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

data class NumsBean(
    val Course: Int,
    val ErrQuestion: Int,
    val Notes: Int,
    val Question: Int,
    val code: String,
    val msg: String,
    val simulationExam: Int,
    val trueExam: Int,
    val video: Int
): Serializable
