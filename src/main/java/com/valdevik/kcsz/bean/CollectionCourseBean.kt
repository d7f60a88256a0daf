/*
 * Holds a result made of a code, a count, a message and a list of collected course entries; as
 * data classes, both types compare by value and get copy from their fields.
 */
package com.valdevik.kcsz.bean

data class CollectionCourseBean(
        val code: String,
        val count: Int,
        val `data`: List<Data>,
        val msg: String
) {
    /**
     * Each entry keeps ccollectid and marking as Int and every other field as a non-null String.
     */
    data class Data(
            val account: String,
            val ccollectid: Int,
            val classtime: String,
            val collectdate: String,
            val courseid: String,
            val coursename: String,
            val updatetime: String,
            val courseimage: String,
            val speakername: String,
            val courseType: String,
            val fullName: String,
            val marking: Int,
            val videoLength: String
    )
}
