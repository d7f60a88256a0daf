/*
 * Wraps a single mutable body string and declares no other fields or methods.
 */
package com.valdevik.kcsz.bean

class EventProgressBean(var body:String) {
}
