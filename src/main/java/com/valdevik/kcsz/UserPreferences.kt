/*
 * Singleton user state: in-memory flags and config beside Preference-delegated fields, each with a
 * storage key and a default that is read until a value is stored.
 */
package com.valdevik.kcsz

import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.core.utils.Preference

/**
 * Only the Preference-backed fields persist. isLoggedIn, the isOpen flags, retryCount and config live in memory and
 * reset when the process restarts.
 */
object UserPreferences {
    val instance get() = this
    var isLoggedIn = false
    var retryCount = 0
    var config: ConfigBean.Data? = null
    var isOpenDangxiao = 0
    var isOpenRegist = 0
    /**
     * Kotlin names the generated setter of an is-prefixed property setOpenDangxiao, so these give
     * Java callers setters with Is in the name.
     */
    fun setIsOpenDangxiao(value: Int) { isOpenDangxiao = value }
    fun setIsOpenRegist(value: Int) { isOpenRegist = value }

    //存入的值
    @get:JvmName("token") var token by Preference("token","")
    fun getToken() = token
    var ipType by Preference("ip_type","0")
    var FIRST by Preference("first","")
    @get:JvmName("name") var name by Preference("name","")
    fun getName() = name
    @get:JvmName("phone") var phone by Preference("phone","")
    fun getPhone() = phone
    @get:JvmName("school") var school by Preference("school","")
    fun getSchool() = school
    @get:JvmName("typeCode") var typeCode by Preference("type_code","")
    fun getTypeCode() = typeCode
    @get:JvmName("typeCode2") var typeCode2 by Preference("type_code2","")
    fun getTypeCode2() = typeCode2
    @get:JvmName("typeText") var typeText by Preference("type_text","选择课程")
    fun getTypeText() = typeText
    var history by Preference("history","")
}
