/*
 * Pairs a mutable school string with a mutable course string, with no other members.
 */
package com.valdevik.kcsz.bean

class EventTypeBean(var school:String, var course:String) {
}
