/*
 * Holds two string lists; data class equality compares their contents.
 */
package com.valdevik.kcsz.bean

data class TypeBean(
        val course_list : ArrayList<String>,
        val lecture_list : ArrayList<String>
)
