/*
 * Declares the form-encoded POST calls behind the personal area: answer lookup, wrong-question
 * lists and deletion, collections of exams, questions, courses, modules, elements and cases, study
 * notes and summary counts. Retrofit turns each call into a request whose body is built from the
 * @Field names, not from the Kotlin parameter names. Each call returns a Deferred CommonData that
 * the caller awaits. Most calls fill token and account from UserPreferences unless the caller
 * passes them, and the list calls page through results with a page number and a limit.
 */
package com.valdevik.kcsz.api

import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.bean.CollectionCourseBean
import com.valdevik.kcsz.bean.CollectionExamBean
import com.valdevik.kcsz.bean.CollectionQuestionBean
import com.valdevik.kcsz.bean.ErrorQuestionBean
import com.valdevik.kcsz.bean.LearningNotesBean
import com.valdevik.kcsz.bean.ModuleCatalogBean
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.bean.NumsBean
import com.valdevik.kcsz.bean.QuestionDetailBean
import com.valdevik.kcsz.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Default arguments such as UserPreferences.token are evaluated on each call, so a request carries
 * whatever the preferences hold at that moment. showCountAsync has no such defaults and always
 * needs both values passed in. Returning Deferred only works if the Retrofit instance that builds
 * this interface has a Deferred call adapter. In getTestCenterErrQuestionListAsync, the Kotlin
 * parameter limit is sent as infoNum and page is sent as pageSize. List calls send limit as the
 * text "20" unless the caller overrides it. getCaseCollecAsync returns one CaseListBean, not a
 * list.
 */
interface MineApi {


    /**
     * docs:   获取出题编号查询答案
     */
    @FormUrlEncoded
    @POST("app/getAnswer")
    fun getAnswerAsync(@Field("token") token: String = UserPreferences.token,
             @Field("account") account: String = UserPreferences.name,
             @Field("questioncode") questionCode: String,
             @Field("examid") examId: String,
             @Field("useranswer") userAnswer : String = ""): Deferred<CommonData<QuestionDetailBean>>

    /**
     * docs:   考点中心错题集
     */
    @FormUrlEncoded
    @POST("app/getErrorQuestion")
    fun getTestCenterErrQuestionListAsync(@Field("token") token: String = UserPreferences.token,
                                @Field("account") account: String = UserPreferences.name,
                                @Field("infoNum") limit: String = "20",
                                @Field("examTypeCode") examTypeCode: String,
                                @Field("pageSize") page: Int): Deferred<CommonData<List<ErrorQuestionBean.Data>>>

    /**
     * docs:   错题删除
     */
    @FormUrlEncoded
    @POST("app/delErrQuestion")
    fun delErrQuestionAsync(@Field("token") token: String = UserPreferences.token,
                                                @Field("account") account: String = UserPreferences.name,
                                                @Field("questioncode") questionCode: String): Deferred<CommonData<String>>


    /**
     * docs:   获取个人中心错题集
     */
    @FormUrlEncoded
    @POST("web/getErrQuestionList")
    fun getErrQuestionListAsync(@Field("token") token: String = UserPreferences.token,
                                @Field("account") account: String = UserPreferences.name,
                                @Field("limit") limit: String = "20",
                                @Field("page") page: Int): Deferred<CommonData<List<ErrorQuestionBean.Data>>>

    /**
     * docs:   获取个人中心考试收藏
     */
    @FormUrlEncoded
    @POST("examcollect/showECollect.action")
    fun showECollectAsync(@Field("token") token: String = UserPreferences.token,
                                @Field("account") account: String = UserPreferences.name,
                                @Field("limit") limit: String = "20",
                                @Field("ExamStyle") examStyle : Int,
                                @Field("page") page: Int): Deferred<CommonData<List<CollectionExamBean.Data>>>

    /**
     * docs:  获取个人中心题目收藏
     */
    @FormUrlEncoded
    @POST("questioncollect/showQCollect.action")
    fun showQCollectAsync(@Field("token") token: String = UserPreferences.token,
                          @Field("account") account: String = UserPreferences.name,
                          @Field("limit") limit: String = "20",
                          @Field("page") page: Int): Deferred<CommonData<List<CollectionQuestionBean.Data>>>

    /**
     * docs:  删除个人中心题目收藏
     */
    @FormUrlEncoded
    @POST("questioncollect/deleteQCollect.action")
    fun deleteQCollectAsync(@Field("token") token: String = UserPreferences.token,
                          @Field("account") account: String = UserPreferences.name,
                          @Field("questioncode") questionCode: String): Deferred<CommonData<String>>

    /**
     * docs:  添加个人中心题目收藏
     */
    @FormUrlEncoded
    @POST("questioncollect/addQCollect.action")
    fun addQCollectAsync(@Field("token") token: String = UserPreferences.token,
                        @Field("account") account: String = UserPreferences.name,
                        @Field("examid") examId: String,
                        @Field("questioncode") questioncode: String): Deferred<CommonData<String>>


    /**
     * docs:  获取个人中心课程收藏
     */
    @FormUrlEncoded
    @POST("Collect/getCourseCollectAll.action")
    fun showCourseCollectAsync(@Field("token") token: String = UserPreferences.token,
                        @Field("account") account: String = UserPreferences.name,
                        @Field("limit") limit: String = "20",
                        @Field("page") page: Int): Deferred<CommonData<List<CollectionCourseBean.Data>>>

    /**
     * docs:  获取个人中心模块收藏
     */
    @FormUrlEncoded
    @POST("Collect/getModuleCollectAll.action")
    fun getModuleCollectAsync(@Field("token") token: String = UserPreferences.token,
                               @Field("account") account: String = UserPreferences.name,
                               @Field("limit") limit: String = "20",
                               @Field("page") page: Int): Deferred<CommonData<List<ModuleListBean.Data>>>


    /**
     * docs:  获取个人中心元素清单收藏
     */
    @FormUrlEncoded
    @POST("Collect/getElementVideoAll.action")
    fun getElementAsync(@Field("token") token: String = UserPreferences.token,
                              @Field("account") account: String = UserPreferences.name,
                              @Field("limit") limit: String = "20",
                              @Field("page") page: Int): Deferred<CommonData<List<ModuleCatalogBean.Data>>>


    /**
     * docs:  获取个人中心案例收藏
     */
    @FormUrlEncoded
    @POST("Collect/getCaseCollectAll.action")
    fun getCaseCollecAsync(@Field("token") token: String = UserPreferences.token,
                        @Field("account") account: String = UserPreferences.name,
                        @Field("limit") limit: String = "20",
                        @Field("page") page: Int): Deferred<CommonData<CaseListBean>>

    /**
     * docs:   写笔记
     */
    @FormUrlEncoded
    @POST("notes/addNotes.action")
    fun addNotesAsync(@Field("token") token: String = UserPreferences.token,
                       @Field("account") account: String = UserPreferences.name,
                       @Field("title") title: String,
                       @Field("body") body: String): Deferred<CommonData<String>>

    /**
     * docs:   查看学习笔记
     */
    @FormUrlEncoded
    @POST("notes/showNotes.action")
    fun learningNotesAsync(@Field("token") token: String = UserPreferences.token,
                              @Field("account") account: String = UserPreferences.name,
                              @Field("limit") limit: String = "20",
                              @Field("page") page: Int): Deferred<CommonData<List<LearningNotesBean.Data>>>

    /**
     * docs:   查看统计数量
     */
    @FormUrlEncoded
    @POST("count/showCount.action")
    fun showCountAsync(@Field("token") token: String,
                          @Field("account") account: String): Deferred<CommonData<NumsBean>>

    /**
     * docs:    修改笔记
     */
    @FormUrlEncoded
    @POST("notes/updeteNotes.action")
    fun updeteNotesAsync(@Field("token") token: String = UserPreferences.token,
                              @Field("account") account: String = UserPreferences.name,
                              @Field("notesid") notesId: String,
                              @Field("title") title: String,
                              @Field("body") body: String): Deferred<CommonData<String>>

    /**
     * docs:    删除笔记
     */
    @FormUrlEncoded
    @POST("notes/deleteNotes.action")
    fun deleteNotesAsync(@Field("token") token: String = UserPreferences.token,
                         @Field("account") account: String = UserPreferences.name,
                         @Field("notesid") notesId: String): Deferred<CommonData<String>>



}
