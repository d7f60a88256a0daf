package com.valdevik.kcsz

import com.valdevik.kcsz.bean.ConfigBean
import com.valdevik.kcsz.core.utils.Preference

/**
 * Only the Preference-backed fields persist. loggedIn, retryCount and config live in memory and
 * reset when the process restarts.
 */
object UserPreferences {
    private var loggedIn = false
    var retryCount = 0
    fun isLoggedIn(): Boolean = loggedIn
    fun setIsLoggedIn(value: Boolean) { loggedIn = value }
    var config: ConfigBean.Data? = null

    //存入的值
    var TOKEN by Preference("token","")
    /**
     * Stored as text, defaulting to "0".
     */
    var IP_TYPE by Preference("ip_type","0")
    var FIRST by Preference("first","")
    var ACCOUNT by Preference("name","")
    var PHONE by Preference("phone","")
    var SCHOOL by Preference("school","")
    var TYPE_CODE by Preference("type_code","")
    var TYPE_CLASS_CODE by Preference("type_code2","")
    var TYPE_TEXT by Preference("type_text","选择课程")
    var HISTORY by Preference("history","")
}
