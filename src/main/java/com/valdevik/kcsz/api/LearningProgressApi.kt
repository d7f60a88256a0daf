/*
 * Requests the stored user's video study records, reading the token and name from UserPreferences
 * on each call.
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.bean.LearningProgressBean
import com.valdevik.kcsz.core.network.CommonData
import com.valdevik.kcsz.UserPreferences
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LearningProgressApi {

    @FormUrlEncoded
    @POST("studyProgress/getVideoRecordList.action")
    fun learningProgressAsync(
        @Field("token") token: String = UserPreferences.getToken(),
        @Field("account") account: String = UserPreferences.getName()
    ): Deferred<CommonData<LearningProgressBean>>
}
