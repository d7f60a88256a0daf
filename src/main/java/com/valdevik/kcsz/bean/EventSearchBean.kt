/*
 * Wraps a single mutable key string and declares no behaviour of its own.
 */
package com.valdevik.kcsz.bean

class EventSearchBean(var key:String) {
}
