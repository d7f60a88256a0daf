/*
 * Declares the Retrofit endpoints for exam lists, exam details, favourites, error reports and exam
 * submission. Each is sent as a form-encoded POST, and its response is wrapped in CommonData and
 * returned as a Deferred for coroutine callers to await. Most methods default the token and
 * account fields to values read from UserPreferences.instance each time they are called, so
 * callers usually pass only the exam or question identifiers.
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.CommitExamBean
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.bean.ExamDetailBean
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ExamApi {

    /**
     * Sends the id under the field name exam_id, while the detail and exam-collect endpoints below
     * use examid, so the two spellings are not interchangeable.
     */
    @POST("exam/getExamList.action")
    @FormUrlEncoded
    fun examAsync(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("exam_id") examId: String): Deferred<CommonData<ExamBean>>

    @POST("exam/getExamDetailsByType.action")
    @FormUrlEncoded
    fun getExamDetailsAsync(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("examid") examId: String): Deferred<CommonData<ExamDetailBean>>

    /**
     * Takes the same parameters and gives the same ExamBean result as examAsync, but posts to a
     * different list endpoint.
     */
    @POST("exam/getSuiExamList.action")
    @FormUrlEncoded
    fun exam2Async(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("exam_id") examId: String): Deferred<CommonData<ExamBean>>

    @POST("examcollect/addECollect.action")
    @FormUrlEncoded
    fun addCollectAsync(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("examid") examId: String): Deferred<CommonData<String>>

    @POST("examcollect/deleteECollect.action")
    @FormUrlEncoded
    fun deleteCollectAsync(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("examid") examId: String): Deferred<CommonData<String>>

    /**
     * Callers must supply err_type, err_content and question_code, while tn_code and suggestions
     * fall back to fixed defaults.
     */
    @POST("errorReport/insertQuestionError.action")
    @FormUrlEncoded
    fun errorReportAsync(@Field("token") token: String = UserPreferences.instance.getToken(), @Field("account") account: String = UserPreferences.instance.getName(), @Field("err_type") errtype: String,
                         @Field("err_content") errcontent: String, @Field("question_code") questioncode: String, @Field("tn_code") tncode: String = "3", @Field("suggestions") suggestions: String = ""): Deferred<CommonData<String>>

    /**
     * Unlike the exam-level collect calls, this one sends both exam_id and question_code.
     */
    @POST("questioncollect/addQCollect.action")
    @FormUrlEncoded
    fun addQCollectAsync(
        @Field("token") token: String = UserPreferences.instance.getToken(),
        @Field("account") account: String = UserPreferences.instance.getName(),
        @Field("exam_id") examId: String,
        @Field("question_code") questioncode: String
    ): Deferred<CommonData<String>>

    /**
     * Sends only a single data field, with no separate token or account field.
     */
    @POST("exam/TiJiaoTest")
    @FormUrlEncoded
    fun commitAsync(@Field("data") data: String): Deferred<CommonData<CommitExamBean>>
}
