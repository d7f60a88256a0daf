/*
 * Declares the exam-related server calls for Retrofit: each method sends a form-encoded POST and
 * returns a Deferred wrapping a CommonData result, so the Retrofit instance needs a call adapter
 * that produces Deferred. Callers await the Deferred inside a coroutine. Most methods fill token
 * and account from AppConfig, and these defaults are read again on each call. Callers may still
 * pass their own values for these two fields.
 */
package com.valdevik.ecourse.api

import com.valdevik.ecourse.bean.CommitExamBean
import com.valdevik.ecourse.bean.ExamBean
import com.valdevik.ecourse.bean.ExamDetailBean
import com.valdevik.ecourse.config.AppConfig
import com.valdevik.ecourse.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ExamApi {

    /**
     * Shares its response type with exam2Async, so both lists can be handled by the same code, but
     * each call hits a different action path.
     */
    @FormUrlEncoded
    @POST("exam/getExamList.action")
    fun examAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examid") examId: String
    ): Deferred<CommonData<ExamBean>>


    @FormUrlEncoded
    @POST("questioncollect/addQCollect.action")
    fun addQCollectAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examid") examId: String,
            @Field("questioncode") questioncode: String
    ): Deferred<CommonData<String>>

    @FormUrlEncoded
    @POST("examcollect/addECollect.action")
    fun addCollectAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examid") examId: String
    ): Deferred<CommonData<String>>

    @FormUrlEncoded
    @POST("examcollect/deleteECollect.action")
    fun deleteCollectAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examid") examId: String
    ): Deferred<CommonData<String>>

    /**
     * The exam id is sent under the key examID, with capital letters, while the other calls here
     * use examid.
     */
    @FormUrlEncoded
    @POST("exam/getSuiExamList.action")
    fun exam2Async(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examID") examId: String
    ): Deferred<CommonData<ExamBean>>

    /**
     * Callers supply errtype, errcontent and questioncode; tncode and suggestions fall back to
     * their defaults when omitted.
     */
    @FormUrlEncoded
    @POST("errorReport/insertQuestionError.action")
    fun errorReportAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("errtype") errtype: String,
            @Field("errcontent") errcontent: String,
            @Field("questioncode") questioncode: String,
            @Field("tncode") tncode: String = "3",
            @Field("suggestions") suggestions: String = ""
    ): Deferred<CommonData<String>>


    @FormUrlEncoded
    @POST("exam/getExamDetailsByType.action")
    fun getExamDetailsAsync(
            @Field("token") token: String = AppConfig.token(),
            @Field("account") account: String = AppConfig.account(),
            @Field("examid") examId: String
    ): Deferred<CommonData<ExamDetailBean>>

    /**
     * Sends only the data field, with no token or account, so the caller must put everything the
     * server needs into that one string.
     */
    @FormUrlEncoded
    @POST("exam/TiJiaoTest")
    fun commitAsync(
            @Field("data") data: String
    ): Deferred<CommonData<CommitExamBean>>

}
