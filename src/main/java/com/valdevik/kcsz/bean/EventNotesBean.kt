/*
 * Holds a notes id, a title and a body, all as mutable strings.
 */
package com.valdevik.kcsz.bean

class EventNotesBean(var notesId:String,var title:String,var body:String) {
}
