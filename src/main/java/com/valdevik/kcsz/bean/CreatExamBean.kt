/*
 * Models a response envelope of code, count, message and a list of exam entries.
 */
package com.valdevik.kcsz.bean

data class CreatExamBean(
    val code: String,
    val count: Int,
    val data: List<Data>,
    val msg: String
){
    /**
     * Each entry is CreatExamBean.Data. extField and uuid accept any value type except null.
     */
    data class Data(
        val author: String,
        val examDate: String,
        val examID: String,
        val examName: String,
        val examStyle: Int,
        val examtypeII: String,
        val examtypecode: String,
        val extField: Any,
        val str: String,
        val templateCode: String,
        val timeLimit: Int,
        val uuid: Any
    )
}
