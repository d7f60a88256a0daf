/*
 * A note: fixed id and date, with title and body editable.
 */
package com.valdevik.kcsz.bean

class LearningNotesBean {
    data class Data(val notesid: String, var title: String, var body: String, val publicDate: String)
}
