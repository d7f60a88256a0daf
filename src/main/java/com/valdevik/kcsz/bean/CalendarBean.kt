/*
 * Holds one calendar entry's title, date and content, all nullable.
 */
package com.valdevik.kcsz.bean

class CalendarBean {
    data class Calendar(val title: String?, val date: String?, val content: String?)
}
