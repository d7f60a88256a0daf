/*
 * Declares an empty class with no fields or members, so only its type exists.
 */
package com.valdevik.kcsz.bean

class EventFocusBean
