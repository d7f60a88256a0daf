package com.valdevik.kcsz.bean

/** Answer-sheet tap: the question to show. */
data class EventExamBean(val position: Int)
