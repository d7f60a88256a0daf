/*
 * Describes one textbook: publishing details, types, introduction and catalogue. Every field is a
 * nullable String, and the class is Serializable, so it can travel as one value.
 */
package com.valdevik.kcsz.bean

import java.io.Serializable

data class TextbookBean(
    val textbook_name: String?,
    val chief_expert: String?,
    val isbn: String?,
    val press: String?,
    val author: String?,
    val correspond_courses: String?,
    val texbook_image: String?,
    val words_number: String?,
    val format: String?,
    val binding_form: String?,
    val compile: String?,
    val publication_time: String?,
    val primary_type: String?,
    val secondary_type: String?,
    val key_projects: String?,
    val textbook_info: String?,
    val catalog: String?,
    val texbook_chara: String?
) : Serializable
